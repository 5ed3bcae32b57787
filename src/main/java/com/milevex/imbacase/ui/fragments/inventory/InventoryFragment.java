/*
 * Shows the user's paged list of trade items and lets them send reserved items as trade offers,
 * either one at a time from a tap dialog or in bulk from a selection action mode started by a long
 * press. Taps go through onItemClick, which toggles selection while the action mode is open and
 * otherwise opens the per-item dialog. A send first checks that the profile is loaded and a trade
 * URL is set, marks the items PROCESSING in the adapter, and calls the trade offers API. The
 * callback then rewrites each item's status, and a failure queues a retry command. If no trade URL
 * is set, the user can open TradeurlActivity, and its result, carrying item ids, resumes the send
 * in onActivityResult.
 */
package com.milevex.imbacase.ui.fragments.inventory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.milevex.imbacase.App;
import com.milevex.imbacase.CommandQueue;
import com.milevex.imbacase.MainActivity;
import com.milevex.imbacase.TradeurlActivity;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.trades.OfferState;
import com.milevex.imbacase.trades.TradeItem;
import com.milevex.imbacase.trades.TradeSettings;
import com.milevex.imbacase.trades.TradeStatus;
import com.milevex.imbacase.core.data.model.UserApi;
import com.milevex.imbacase.error.ErrorMessages;
import com.milevex.imbacase.ui.RecyclerTouchListener;
import com.milevex.imbacase.ui.fragments.PaginateListFragment;
import com.milevex.imbacase.ui.fragments.caseselector.CaseSelectorFragment;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.milevex.imbacase.util.AppUtils;
import com.sunwell.csthimble.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class InventoryFragment extends PaginateListFragment<TradeItem>
        implements ActionMode.Callback, RecyclerTouchListener.ItemClickListener {
    /**
     * ButterKnife binding created in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Formats a trade's time-to-accept as hours and minutes with localized suffixes; it is built
     * in onCreate because the suffix strings need a Context.
     */
    private PeriodFormatter periodFormatter;
    /**
     * Non-null only while the multi-select action mode is showing; onDestroyActionMode resets it,
     * and the click handlers branch on it.
     */
    ActionMode actionMode;
    /**
     * Retry command from the most recent failed send; each new failure replaces it.
     */
    private CommandQueue.Command command;

    public static InventoryFragment newInstance() {
        return new InventoryFragment();
    }

    @Override
    protected PaginateAdapter<? extends PaginateViewHolder<TradeItem>, TradeItem> createAdapter() {
        return new InventoryAdapter(getContext(), getPageSize());
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_inventory_message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // printZeroAlways only affects fields appended after it, so zero hours are left out while
        // minutes always print, padded to two digits: 90 minutes prints as 01 plus the hour
        // suffix, then 30 plus the minutes suffix, and 30 minutes prints only as 30 plus the
        // minutes suffix.
        periodFormatter = new PeriodFormatterBuilder()
                .minimumPrintedDigits(2).appendHours().appendSuffix(context.getString(R.string.long_hour), context.getString(R.string.long_hours)).appendSeparator(" ")
                .printZeroAlways()
                .minimumPrintedDigits(2).appendMinutes().appendSuffix(context.getString(R.string.long_minute), context.getString(R.string.long_minutes)).appendSeparator(" ")
                .toFormatter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        // The play-again button goes in at index 0 so it sits above the list, and it is added
        // before ButterKnife.bind so the @Optional play_again_btn click binding can find it.
        if (arguments != null && arguments.getBoolean("showPlayAgain", false)) {
            View playAgainView = inflater.inflate(R.layout.fragment_inventory_play_again_btn, null);
            getListContainer().addView(playAgainView, 0);
        }
        unbinder = ButterKnife.bind(this, view);
        // Sends row taps and long presses to onItemClick and onItemLongClick.
        getListView().addOnItemTouchListener(new RecyclerTouchListener(getContext(), this));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // Returning true marks every tap as consumed, whichever branch runs.
        if (actionMode != null) {
            toggleItem(position);
        } else {
            showItemActions(position);
        }
        return true;
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // A long press only starts selection when no mode is active, and the pressed row becomes
        // the first selected one; during selection, long presses are ignored.
        if (actionMode == null) {
            if (startSelectionMode()) {
                toggleItem(position);
            }
        }
    }

    /**
     * Returns false when the fragment has no activity, so onItemLongClick toggles nothing.
     */
    private boolean startSelectionMode() {
        boolean started = false;
        Activity activity = getActivity();
        if (activity != null) {
            actionMode = activity.startActionMode(this);
            started = true;
        }
        return started;
    }

    @Override
    public int getTitle() {
        return R.string.inventory_fragment_title;
    }

    // ActionMode.Callback
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_inventory_action, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false leaves the menu unchanged here; the send item's enabled state is set in
        // updateActionModeTitle instead.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_select_all:
                // Select-all works as a toggle: with 5 rows and 3 selected it selects all 5, and
                // with all 5 selected it clears the selection.
                if (getInventoryAdapter().getItemCount() != getInventoryAdapter().getSelectedCount()) {
                    getInventoryAdapter().selectAll();
                } else {
                    getInventoryAdapter().clearSelection();
                }
                updateActionModeTitle();
                break;
            case R.id.menu_send:
                // The selected items are read before mode.finish(), because finishing runs
                // onDestroyActionMode, which clears the selection.
                if (isConnected()) {
                    sendItems(getInventoryAdapter().getSelectedItems());
                    mode.finish();
                }
                break;
            default:
                handled = false;
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the selection here covers every way the mode can end, including back, done and
        // the finish after a send.
        actionMode = null;
        getInventoryAdapter().clearSelection();
    }
    // ActionMode.Callback

    private void toggleItem(int position) {
        getInventoryAdapter().toggleSelection(position);
        updateActionModeTitle();
    }

    private void updateActionModeTitle() {
        if (actionMode != null) {
            // The title is just the selected-row count, and send is enabled only while at least
            // one selected item is reserved and not marked.
            String title = getInventoryAdapter().getSelectedCount() + "";
            actionMode.setTitle(title);
            boolean hasTradeable = hasTradeable(getInventoryAdapter().getSelectedItems());
            actionMode.getMenu().findItem(R.id.menu_send).setEnabled(hasTradeable);
        }
    }

    private void showItemActions(int position) {
        // Positions without an item yield null, and then nothing is shown.
        TradeItem item = getAdapter().getItem(position);
        if (item != null) {
            AlertDialog dialog = buildItemDialog(item);
            if (dialog != null) {
                showDialog(dialog);
            }
        }
    }

    private AlertDialog buildItemDialog(TradeItem item) {
        return buildDialog(AppUtils.castOrNull(TradeItem.class, item));
    }

    private AlertDialog buildDialog(final TradeItem item) {
        final AlertDialog dialog;

        FragmentActivity activity = getActivity();
        // Only reserved or failed items that are not already marked (in flight) get a dialog; for
        // every other item this returns null and the tap does nothing.
        if (item != null && activity != null && (item.isReserved() || item.isFailed()) && !getInventoryAdapter().isMarked(item)) {
            // Failed items are resent through sendItem, which skips the reserved filter and
            // restores the previous status on error; reserved items go through sendItems.
            if (item.isFailed()) {
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.choose_action_dialog_header))
                        .setItems(R.array.steam_invalid_item_actions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 of the item-actions array is the send action; any other
                                // index falls to the default branch.
                                switch (which) {
                                    case 0: {
                                        if (isConnected()) {
                                            sendItem(item);
                                        }
                                        break;
                                    }
                                    default:
                                        delegate.showMessage("Not implemented");
                                        break;
                                }
                            }
                        }).create();
            } else {
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.choose_action_dialog_header))
                        .setItems(R.array.steam_item_actions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: {
                                        if (isConnected()) {
                                            sendItems(Collections.singletonList(item));
                                        }
                                        break;
                                    }
                                    default:
                                        delegate.showMessage("Not implemented");
                                        break;
                                }
                            }
                        }).create();
            }
        } else {
            dialog = null;
        }
        return dialog;
    }

    /**
     * Only reserved, unmarked items are sent, so an empty filtered list returns silently.
     * checkTradeUrl gets the unfiltered list, so TradeurlActivity carries the ids of every item
     * passed in back to onActivityResult.
     */
    private void sendItems(final List<TradeItem> list) {
        final List<TradeItem> items = filterTradeable(list);
        if (items.size() != 0) {
            if (getUserApi().getUser() == null) {
                delegate.showMessage("User profile not fetched");
            } else {
                if (checkTradeUrl(list)) {
                    // Marking the items before the request makes filterTradeable and buildDialog
                    // skip them, so sending the same items again while the request runs does
                    // nothing.
                    updateItemsState(items, TradeStatus.PROCESSING, null, true);
                    App.getComponent().getTradeOffersApi().sendItems(items, new EmptyCallback<TradeSettings>() {
                        @Override
                        public void onSuccess(TradeSettings settings) {
                            // On success each item becomes WAITING_PROCESSING with a CLOSED offer
                            // state and is unmarked; on error it goes back to RESERVED, unmarked,
                            // so it can be sent again.
                            updateItemsState(items, TradeStatus.WAITING_PROCESSING, OfferState.CLOSED, false);
                            showTradeSent(settings);
                        }

                        @Override
                        public void onError(AppException e) {
                            updateItemsState(items, TradeStatus.RESERVED, null, false);
                            if (canAcceptCommand()) {
                                // The retry looks the items up again by id, so it sends whatever
                                // instances the adapter holds for those ids when the retry runs.
                                command = new CommandQueue.AbstractCommand() {
                                    @Override
                                    public void doExecute() {
                                        retrySendItems(items);
                                    }
                                };
                                addCommand(command, ErrorMessages.getMessage(e, getContext()), getString(R.string.retry));
                            }
                            // The error is still passed to the delegate whether or not a retry
                            // command was queued.
                            delegate.handleError(e);
                        }
                    });
                }
            }
        }
    }

    private void retrySendItems(List<TradeItem> list) {
        sendItemsByIds(collectIds(list));
    }

    private void sendItemsByIds(List<Integer> ids) {
        sendItems(getInventoryAdapter().findItemsById(ids));
    }

    /**
     * Keeps the list's order and any duplicate ids.
     */
    private ArrayList<Integer> collectIds(List<TradeItem> list) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (TradeItem item : list) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * Unlike sendItems, this passes null to checkTradeUrl, so no ids travel through
     * TradeurlActivity and the item is not resent automatically after a URL is set.
     */
    private void sendItem(final TradeItem item) {
        if (item != null) {
            if (getUserApi().getUser() == null) {
                delegate.showMessage("User profile not fetched");
            } else {
                if (checkTradeUrl(null)) {
                    final List<TradeItem> items = Collections.singletonList(item);
                    // The status is saved so an error restores it, for example keeping a failed
                    // item in its failed status rather than forcing RESERVED.
                    final TradeStatus previousStatus = item.getOrderStatus();
                    updateItemsState(items, TradeStatus.PROCESSING, null, true);
                    App.getComponent().getTradeOffersApi().sendItem(item, new EmptyCallback<TradeSettings>() {
                        @Override
                        public void onSuccess(TradeSettings settings) {
                            updateItemsState(items, TradeStatus.WAITING_PROCESSING, null, false);
                            showTradeSent(settings);
                        }

                        @Override
                        public void onError(AppException e) {
                            updateItemsState(items, previousStatus, null, false);
                            if (canAcceptCommand()) {
                                command = new CommandQueue.AbstractCommand() {
                                    @Override
                                    public void doExecute() {
                                        sendItem(item);
                                    }
                                };
                                addCommand(command, ErrorMessages.getMessage(e, getContext()), getString(R.string.retry));
                            }
                            delegate.handleError(e);
                        }
                    });
                }
            }
        }
    }

    /**
     * A null tradeStatus or offerState leaves that field unchanged; every caller here passes a
     * non-null marked, which then goes to setMarked for each item.
     */
    private void updateItemsState(List<TradeItem> items, TradeStatus tradeStatus, OfferState offerState, Boolean marked) {
        for (TradeItem item : items) {
            if (tradeStatus != null) {
                item.setOrderStatus(tradeStatus);
            }
            if (offerState != null) {
                item.setStatus(offerState);
            }
            if (marked == null) {
                marked = getInventoryAdapter().isMarked(item);
            }
            getInventoryAdapter().setMarked(item, marked);
        }
    }

    private void showTradeSent(TradeSettings settings) {
        // The value is multiplied by 1000 to turn seconds into milliseconds, and the period is
        // limited to hours and minutes, so leftover seconds are dropped and days fold into hours:
        // 7260 becomes 2 hours 1 minute, printed as 02 and 01 with their suffixes.
        Period dt = new Period(settings.getTimeToAcceptTrade() * 1000,
                PeriodType.forFields(new DurationFieldType[]{DurationFieldType.hours(), DurationFieldType.minutes()}));
        String text = periodFormatter.print(dt);
        showInfo(getContext().getString(R.string.post_send_message_template, text));
    }

    private InventoryAdapter getInventoryAdapter() {
        // Safe only because createAdapter always returns an InventoryAdapter.
        return (InventoryAdapter) getAdapter();
    }

    private UserApi getUserApi() {
        return App.getComponent().getProfileManager();
    }

    /**
     * Returns the reserved {@link TradeItem}s that are not marked in the adapter.
     */
    private List<TradeItem> filterTradeable(List<TradeItem> list) {
        // Keeps the input order; callers use the result to decide what is actually sent.
        List<TradeItem> tradeable = new ArrayList<>();
        for (TradeItem item : list) {
            TradeItem asset = AppUtils.castOrNull(TradeItem.class, item);
            if (asset != null && asset.isReserved() && !getInventoryAdapter().isMarked(asset)) {
                tradeable.add(asset);
            }
        }
        return tradeable;
    }

    /**
     * Returns true if at least one {@link TradeItem} is reserved and not marked in the adapter.
     */
    private boolean hasTradeable(List<TradeItem> reserved) {
        // Scans the whole list without stopping early; the result equals
        // !filterTradeable(reserved).isEmpty().
        boolean hasAny = false;
        for (TradeItem item : reserved) {
            TradeItem asset = AppUtils.castOrNull(TradeItem.class, item);
            if (asset != null && asset.isReserved() && !getInventoryAdapter().isMarked(asset)) {
                hasAny = true;
            }
        }
        return hasAny;
    }

    /**
     * Calls getUser() without a null check, so callers must first make sure the profile is loaded.
     * This returns false both when the fragment is detached and when the URL is empty, and in that
     * case the send stops; the dialog only offers to open TradeurlActivity.
     */
    private boolean checkTradeUrl(final List<TradeItem> items) {
        boolean hasTradeUrl = false;
        final Activity activity = getActivity();
        if (activity != null) {
            if (TextUtils.isEmpty(getUserApi().getUser().getTradeUrl())) {
                showDialog(new AlertDialog.Builder(activity).setTitle(R.string.you_have_no_trade_url)
                        .setMessage(R.string.you_want_to_set_trade_url)
                        .setPositiveButton(com.sunwell.csthimble.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (getMainActivity() != null) {
                                    Intent intent = new Intent(activity, TradeurlActivity.class);
                                    if (items != null) {
                                        intent.putIntegerArrayListExtra("items_ids", collectIds(items));
                                    }
                                    intent.putExtra("inventory", true);
                                    // The fragment starts the activity itself so the result comes
                                    // back to this fragment's onActivityResult under request code
                                    // 123.
                                    startActivityForResult(intent, 123);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create());
            } else {
                hasTradeUrl = true;
            }
        }

        return hasTradeUrl;
    }

    @Optional
    @OnClick(R.id.play_again_btn)
    void onPlayAgainBtnClick() {
        // Does nothing when the host activity is not a MainActivity.
        MainActivity mainActivity = AppUtils.castOrNull(MainActivity.class, getActivity());
        if (mainActivity != null) {
            mainActivity.showFragment(CaseSelectorFragment.newInstance());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code 123 must match the one used in checkTradeUrl. The returned ids are looked up in
        // the adapter and go through sendItems' reserved filter again.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            //noinspection ConstantConditions
            if (data.hasExtra("items_ids")) {
                sendItemsByIds(data.getIntegerArrayListExtra("items_ids"));
            }
        }
    }

}
