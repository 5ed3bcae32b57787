/*
 * Renders one inventory row: a Picasso-loaded icon, the name, a USD price, a status icon and text,
 * and a live countdown to the item's expiry. All holders share static formatters and a static weak
 * registry of holders. A Handler runnable, started in the static initializer, walks that registry
 * every second and calls refreshExpiry on each holder, so countdowns tick without rebinding. bind
 * stores the item that refreshExpiry later reads. The countdown shows only for reserved or failure
 * statuses, and only while the expiry is still in the future.
 */
package com.milevex.imbacase.ui.fragments.inventory;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milevex.imbacase.App;
import com.milevex.imbacase.trades.TradeItem;
import com.milevex.imbacase.trades.TradeStatus;
import com.milevex.imbacase.error.ErrorMessages;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.squareup.picasso.Picasso;
import com.sunwell.csthimble.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Map;
import java.util.WeakHashMap;

import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;

class InventoryItemViewHolder extends PaginateViewHolder<TradeItem> {
    /**
     * Zero hours are left out, while minutes and seconds always print, padded: 1h 5m 9s prints as
     * 01:05:09 and 0h 5m 9s as 05:09.
     */
    private static PeriodFormatter expiresFormatter = new PeriodFormatterBuilder()
            .minimumPrintedDigits(2).appendHours().appendSeparator(":").printZeroAlways()
            .minimumPrintedDigits(2).appendMinutes().appendSeparator(":").printZeroAlways()
            .minimumPrintedDigits(2).appendSeconds().toFormatter();
    /**
     * Without printZeroAlways, zero hours or minutes are left out, except that an all-zero period
     * still prints the minutes field.
     */
    private static PeriodFormatter expiredFormatter;
    /**
     * Uses the default locale's currency layout with the currency forced to USD in the static
     * block.
     */
    private static NumberFormat priceFormat = NumberFormat.getCurrencyInstance();
    /**
     * Created in the static initializer, so it uses the looper of the thread that first loads this
     * class.
     */
    private static Handler handler;
    private static Runnable refreshRunnable;
    /**
     * Holders are weak keys with unused null values, so a holder drops out of the refresh loop
     * once it is garbage collected.
     */
    private static WeakHashMap<InventoryItemViewHolder, Boolean> instances = new WeakHashMap<>();

    static {
        priceFormat.setCurrency(Currency.getInstance("USD"));
        Context context = App.getAppContext();
        expiredFormatter = new PeriodFormatterBuilder()
                .minimumPrintedDigits(2).appendHours().appendSuffix(context.getString(R.string.long_hour), context.getString(R.string.long_hours)).appendSeparator(" ")
                .minimumPrintedDigits(2).appendMinutes().appendSuffix(context.getString(R.string.long_minute), context.getString(R.string.long_minutes)).appendSeparator(" ")
                .toFormatter();

        handler = new Handler();
        // Refreshes the expiry countdown of every live holder once a second.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    for (Map.Entry<InventoryItemViewHolder, Boolean> it : instances.entrySet()) {
                        it.getKey().refreshExpiry();
                    }
                } catch (Exception e) {
                } finally {
                    // Because of finally, an exception from one holder ends only the current pass,
                    // and the next pass is still scheduled 1000 ms later, for the life of the
                    // process.
                    handler.postDelayed(refreshRunnable, 1000);
                }
            }
        };
        // The first pass runs synchronously during class initialization; later passes come from
        // the Handler.
        refreshRunnable.run();
    }

    @BindView(R.id.icon)
    ImageView mIcon;
    @BindView(R.id.wasted)
    ImageView mWasted;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.expires_at)
    TextView mExpiresAt;
    @BindView(R.id.status)
    TextView mStatus;
    @BindView(R.id.price)
    TextView mPrice;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    private TradeItem item;

    InventoryItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Registering here puts every holder in the refresh loop, even before its first bind.
        instances.put(this, null);
    }

    void setActivated(boolean activated) {
        itemView.setActivated(activated);
    }

    /**
     * Views change only when the visibility actually flips, and the row is disabled while
     * processing.
     */
    void setLoading(boolean processing) {
        int visibility = processing ? View.VISIBLE : View.GONE;
        if (mProgressBar.getVisibility() != visibility) {
            mProgressBar.setVisibility(visibility);
            itemView.setEnabled(!processing);
        }
    }

    @Override
    public void bind(TradeItem item, Context context) {
        this.item = item;
        mTitle.setText(item.getName());
        int dim = context.getResources().getDimensionPixelSize(R.dimen.inv_item_icon_size);

        Picasso.with(context)
                .load(item.getResizedIconUrl(dim, dim))
                .into(mIcon);

        // Statuses that statusIcon does not map give null, which hides the icon with INVISIBLE so
        // its space is kept; the tag caches the last drawable id so rebinding with the same status
        // does not set the image again.
        Integer statusIcon = statusIcon(item.getOrderStatus());
        int iconVisibility = statusIcon == null ? View.INVISIBLE : View.VISIBLE;
        if (statusIcon != null && !statusIcon.equals(mWasted.getTag())) {
            mWasted.setImageResource(statusIcon);
            mWasted.setTag(statusIcon);
        }
        if (mWasted.getVisibility() != iconVisibility) {
            mWasted.setVisibility(iconVisibility);
        }
        mStatus.setText(statusText(item, context));
        mPrice.setText(formatPrice(item.getPrice()));
        // Refreshing here makes the countdown correct right away instead of at the next one-second
        // tick.
        refreshExpiry();
    }

    private void refreshExpiry() {
        // The refresh loop can reach holders that have not been bound yet, so a missing item or
        // view is skipped.
        if (item != null && mExpiresAt != null) {
            org.joda.time.DateTime dateTime = item.getExpiresDate();
            if (dateTime != null && dateTime.isAfterNow() && isUnavailable(item.getOrderStatus())) {
                mExpiresAt.setVisibility(View.VISIBLE);
                mExpiresAt.setText(formatExpiry(dateTime, mExpiresAt.getContext()));
            } else {
                mExpiresAt.setVisibility(View.GONE);
            }
        }
    }

    private static String statusText(TradeItem item, Context context) {
        TradeStatus tradeStatus = item.getOrderStatus();
        String statusText;
        // EXPIRED gets a duration text; every other status is mapped to a string resource through
        // ErrorMessages.
        if (tradeStatus == TradeStatus.EXPIRED) {
            statusText = expiredText(item, context);
        } else {
            statusText = context.getString(ErrorMessages.getStringRes(tradeStatus));
        }
        return statusText;
    }

    private static String expiredText(TradeItem item, Context context) {
        String expiredText;
        org.joda.time.DateTime expiresDate = item.getExpiresDate();
        org.joda.time.DateTime createdDate = item.getCreatedDate();
        // Missing or inverted dates fall back to the plain expired text; otherwise the text shows
        // the time from creation to expiry, so created 10:00 and expiring 12:30 prints 02 and 30
        // with the hour and minute suffixes.
        if (expiresDate == null || createdDate == null || createdDate.isAfter(expiresDate)) {
            expiredText = context.getString(R.string.steam_item_expired);
        } else {
            Period dt = new Period(createdDate, expiresDate,
                    org.joda.time.PeriodType.forFields(new DurationFieldType[]{DurationFieldType.hours(), DurationFieldType.minutes()}));
            String text = expiredFormatter.print(dt);
            expiredText = context.getString(R.string.steam_item_expired_template, text);
        }
        return expiredText;
    }

    /**
     * Statuses not listed, such as RESERVED, PROCESSING and WAITING_PROCESSING, return null, so
     * the icon is hidden.
     */
    private static Integer statusIcon(TradeStatus status) {
        Integer resource = null;
        if (status != null) {
            switch (status) {
                case SENDED:
                    resource = R.drawable.sent_bold;
                    break;
                case ACCEPTED:
                    resource = R.drawable.received_bold;
                    break;
                case INVALID:
                case INVALID_ITEMS:
                case INVALID_TRADE_URL:
                case UNKNOWN_ERROR:
                case PRIVATE_INVENTORY:
                case NOT_AVAILABLE_TO_TRADE:
                case USER_DECLINED:
                case BOT_CANCELLED:
                case CANCELLED_BY_SECOND_FACTOR:
                case COUNTERED:
                case STEAM_UNREACHABLE:
                    resource = R.drawable.invalid_bold;
                    break;
                case EXPIRED:
                    resource = R.drawable.wasted;
                    break;
            }
        }
        return resource;
    }

    private static String formatPrice(float price) {
        return priceFormat.format(price);
    }

    private static String formatExpiry(org.joda.time.DateTime expiry, Context context) {
        org.joda.time.DateTime now = org.joda.time.DateTime.now();
        // Time remaining from now, in hours, minutes and seconds only: 90 seconds left prints as
        // 01:30 inside the inv_item_expires_at template.
        Period dt = new Period(now, expiry,
                org.joda.time.PeriodType.forFields(new DurationFieldType[]{DurationFieldType.hours(), DurationFieldType.minutes(), DurationFieldType.seconds()}));
        return context.getString(R.string.inv_item_expires_at, expiresFormatter.print(dt));
    }

    /**
     * RESERVED plus the failure statuses; EXPIRED, SENDED, ACCEPTED and the processing statuses
     * are excluded, so those rows never show a countdown.
     */
    private static boolean isUnavailable(TradeStatus status) {
        return status == TradeStatus.USER_DECLINED
                || status == TradeStatus.BOT_CANCELLED
                || status == TradeStatus.INVALID
                || status == TradeStatus.COUNTERED
                || status == TradeStatus.INVALID_ITEMS
                || status == TradeStatus.CANCELLED_BY_SECOND_FACTOR
                || status == TradeStatus.INVALID_TRADE_URL
                || status == TradeStatus.UNKNOWN_ERROR
                || status == TradeStatus.PRIVATE_INVENTORY
                || status == TradeStatus.NOT_AVAILABLE_TO_TRADE
                || status == TradeStatus.STEAM_UNREACHABLE
                || status == TradeStatus.RESERVED;
    }

}
