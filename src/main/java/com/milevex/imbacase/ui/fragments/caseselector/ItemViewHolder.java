/*
 * Draws one case type row: both image views load the same icon URL through Picasso, the title and
 * price are set as text, and the root gets a left-to-right gradient built from the case's two
 * colors, with rounded corners.
 */
package com.milevex.imbacase.ui.fragments.caseselector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevex.imbacase.state.model.CaseType;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.squareup.picasso.Picasso;
import com.sunwell.csthimble.R;

import java.text.DecimalFormat;

class ItemViewHolder extends PaginateViewHolder<CaseType> {

    /**
     * Shared by all rows; prints at most two decimals and drops trailing zeros, so 12.5 becomes
     * "12.5" and 3.0 becomes "3".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("#.##");

    @BindView(R.id.img) ImageView mImg;
    @BindView(R.id.img_bkg) ImageView mImgBkg;
    @BindView(R.id.title) TextView mTitle;
    @BindView(R.id.price) TextView mPrice;

    @BindView(R.id.root) ViewGroup mRoot;

    ItemViewHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(CaseType item, Context context) {
        Picasso.with(context).load(item.getIconUrl()).into(mImg);
        Picasso.with(context).load(item.getIconUrl()).into(mImgBkg);
        mTitle.setText(item.getDisplayName());
        mPrice.setText(formatPrice(item.getOpenPrice()));
        mRoot.setBackground(createBackground(item, context));
    }

    private String formatPrice(float price) {
        return priceFormat.format(price);
    }

    private Drawable createBackground(CaseType item, Context context) {
        // parseColor throws IllegalArgumentException on a color string it cannot parse, which
        // would fail the whole bind.
        GradientDrawable background = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor(item.getStartColor()),
                        Color.parseColor(item.getEndColor())});
        // The corner radius comes from the button corner dimension, in pixels.
        background.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.btn_corner_radius));
        return background;
    }
}
