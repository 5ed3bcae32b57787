/*
 * Shows one UserTransaction as a list row. bind writes its localized comment, its amount rounded
 * to a whole number, a colour chosen by the amount's sign, and its creation time as text relative
 * to now. The static helpers hold the formatting rules.
 */
package com.milevex.imbacase.ui.fragments.transactions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevex.imbacase.core.data.model.UserTransaction;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.sunwell.csthimble.R;

import java.text.NumberFormat;

class TransactionViewHolder extends PaginateViewHolder<UserTransaction> {

    @BindView(R.id.comment)
    TextView mComment;

    @BindView(R.id.time)
    TextView mTime;

    @BindView(R.id.amount)
    TextView mAmount;

    /**
     * Shared by every row; it groups digits for the default locale read when the class loads, so
     * 12345 becomes "12,345" in an English locale.
     */
    private static final NumberFormat integerFormat = NumberFormat.getIntegerInstance();

    private UserTransaction item;

    TransactionViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(UserTransaction item, Context context) {
        mComment.setText(item.getLocalizedComment());
        mAmount.setText(formatAmount(item.getAmount()));
        mAmount.setTextColor(amountColor(item.getAmount(), context));
        mTime.setText(formatDate(item.getCreatedDate(), context));
        this.item = item;
    }

    private static String formatDate(org.joda.time.DateTime time, Context context) {
        // The relative text is computed once per bind, so it stays the same while the row remains
        // on screen.
        return net.danlew.android.joda.DateUtils.getRelativeTimeSpanString(context, time).toString();
    }

    private static String formatAmount(float amount) {
        // Math.round rounds halves up: 2.5 gives 3, -2.5 gives -2, and 1234.4 gives 1234.
        int rounded = Math.round(amount);
        return integerFormat.format(rounded);
    }

    private static int amountColor(float amount, Context context) {
        // Zero counts as positive; only amounts below 0 get the negative colour.
        int colorRes = amount < 0 ? R.color.negative_trans : R.color.positive_trans;
        return context.getResources().getColor(colorRes);
    }

}
