/*
 * Wraps two ImageViews from the flip_image_view layout. Their starting images come from two styled
 * attributes read in the constructor, and setters change either image by resource id or by
 * drawable. Getters expose the views so callers such as CaseItemsLayout can load into them
 * directly.
 */
package com.milevex.imbacase.ui.fragments.play;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.milevex.imbacase.AppAttrs;
import com.sunwell.csthimble.R;

public class FlipImageView extends FrameLayout {

    private ImageView firstImage;
    private ImageView secondImage;
    private int firstImageRes;
    private int secondImageRes;

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initialize attrs
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, AppAttrs.Styleable.FlipImageView, 0, 0);
        try {
            // -11 is the default when the attribute is absent, and initViews skips setting an
            // image when it sees that value.
            firstImageRes = a.getResourceId(0, -11);
            secondImageRes = a.getResourceId(1, -11);
        }
        finally {
            // Recycled in finally so the TypedArray is released even if reading fails.
            a.recycle();
        }

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.flip_image_view, this);

        firstImage = findViewById(R.id.first_image);
        secondImage = findViewById(R.id.sec_image);

        if (firstImageRes != -11) {
            firstImage.setImageResource(firstImageRes);
        }

        if (secondImageRes != -11) {
            secondImage.setImageResource(secondImageRes);
        }
    }

    public void setFirstImgRes(int firstImageRes) {
        // The stored id is read only by initViews, which has already run in the constructor, so
        // the change here takes effect through the ImageView call.
        this.firstImageRes = firstImageRes;
        if (firstImage != null) {
            firstImage.setImageResource(firstImageRes);
        }
    }

    public void setSecondImgRes(int secondImageRes) {
        this.secondImageRes = secondImageRes;
        if (secondImage != null) {
            secondImage.setImageResource(secondImageRes);
        }
    }

    public void setFirstImg(Drawable img) {
        if (firstImage != null) {
            firstImage.setImageDrawable(img);
        }
    }

    public void setSecondImg(Drawable img) {
        if (secondImage != null) {
            secondImage.setImageDrawable(img);
        }
    }

    public ImageView getFirstImg() {
        return firstImage;
    }

    public ImageView getSecImg() {
        return secondImage;
    }

}
