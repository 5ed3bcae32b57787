/*
 * Runs the in-app coin store screen on top of IabHelper. onCreate starts billing setup; on
 * success, the fragment registers for purchase-update broadcasts and queries the six coin-pack
 * SKUs, passing the results to ItemAdapter. Every coin pack found owned, or just bought, is
 * consumed, and each consumed purchase's token and SKU go to ReceiptCache for server validation
 * before the inventory is queried again. A grid tap starts the purchase flow with request code
 * 9442, and its result returns through onActivityResult. A MonetisationController enables the
 * earn-coins button only while an offerwall is available.
 */
package com.milevex.imbacase.ui.fragments.store;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milevex.imbacase.App;
import com.milevex.imbacase.BaseActivity;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.SimpleCallback;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.billing.IabHelper;
import com.milevex.imbacase.billing.IabResult;
import com.milevex.imbacase.billing.Inventory;
import com.milevex.imbacase.billing.Purchase;
import com.milevex.imbacase.billing.PurchaseReceiver;
import com.milevex.imbacase.billing.SkuDetails;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.milevex.imbacase.ui.fragments.MonetisationController;
import com.sunwell.csthimble.R;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends BaseFragment implements AdapterView.OnItemClickListener, PurchaseReceiver.PurchaseReceiverListener,
        IabHelper.OnSetupFinishedListener, IabHelper.OnPurchaseFinishedListener,
        IabHelper.OnConsumeFinishedListener, IabHelper.OnInventoryQueryListener, MonetisationController.ActivityProvider {

    private IabHelper iabHelper;
    private PurchaseReceiver purchaseReceiver;
    @BindView(R.id.items_list)
    GridView mItemsList;
    @BindView(R.id.earn_coins_btn)
    LinearLayout mECBtn;
    private ItemAdapter itemAdapter;
    /**
     * True only between a successful billing setup and onDestroy, so onResume never queries before
     * the helper is ready.
     */
    private boolean setupDone;
    private Unbinder unbinder;

    /**
     * Only offerwall changes affect this screen; video state is ignored.
     */
    private MonetisationController.RewardListener buttonCallback = new MonetisationController.RewardListener() {
        @Override
        public void onVideoChanged(Boolean loading, Boolean available) {
        }

        @Override
        public void onOfferwallChanged(Boolean loading, Boolean available) {
            // mECBtn is null after onDestroyView unbinds the views, while the controller keeps
            // reporting until onDestroy stops it.
            if(mECBtn != null) {
                mECBtn.setEnabled(!loading && available);
                // Alpha 255 draws the background fully opaque, and 28 leaves it mostly transparent
                // to mark the button disabled.
                mECBtn.getBackground().setAlpha(!loading && available ? 255 : 28);
            }
        }
    };
    /**
     * Created with the fragment, started in onCreate and stopped in onDestroy, so it spans every
     * view created in between.
     */
    private MonetisationController buttonStateHelper = new MonetisationController(this, true, false, buttonCallback);

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    @Override
    public int getTitle() {
        return R.string.store_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is tied to the fragment's lifetime rather than its view's; onDestroy disposes
        // it.
        iabHelper = new IabHelper(getActivity(), BillingKeys.buildPublicKey());
        iabHelper.enableDebugLogging(false, "");
        // Setup is asynchronous, and onIabSetupFinished continues the flow.
        iabHelper.startSetup(this);
        buttonStateHelper.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new adapter shows placeholders for every coin SKU until the next inventory result
        // reaches it.
        itemAdapter = new ItemAdapter(getCoinsSkus());
        mItemsList.setAdapter(itemAdapter);
        mItemsList.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (setupDone) {
            queryInventory();
        }
        // Pushes the controller's current offerwall state to the button directly, since changes
        // reported while no view existed were dropped.
        buttonCallback.onOfferwallChanged(buttonStateHelper.isOfferwallWaiting(), buttonStateHelper.isOfferwallReady());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter stops onQueryInventoryFinished from updating a grid that is being
        // torn down; unbind then nulls mItemsList and mECBtn.
        mItemsList.setOnItemClickListener(null);
        itemAdapter = null;
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing and nulling the helper makes the iabHelper null checks in the billing
        // callbacks ignore late results.
        if (iabHelper != null)
            iabHelper.dispose();
        iabHelper = null;
        if (purchaseReceiver != null)
            getContext().unregisterReceiver(purchaseReceiver);
        purchaseReceiver = null;
        setupDone = false;
        buttonStateHelper.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper != null) {
            // The helper sees the result first, and the superclass gets it only when the helper
            // does not claim it.
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            // 9442 is the request code used to launch the purchase flow
            if (requestCode == 9442) {
                // The analytics tracker receives every result with this code, whether or not the
                // helper handled it.
                analytics().handlePurchaseResult(iabHelper, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void receivedBroadcast() {
        // Fires on the PURCHASES_UPDATED broadcast registered during setup; requerying picks up
        // new purchases so they can be consumed.
        delegate.debug("Received broadcast notification. Querying inventory.");
        queryInventory();
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // On failure, setupDone stays false and no receiver is registered, so the grid keeps its
        // placeholders.
        if (!result.isSuccess()) {
            showMessage(getContext().getString(R.string.store_error_template, result.getMessage()));
        } else if (iabHelper != null && getContext() != null) {
            // Registration happens only while the fragment still has a context, because getContext
            // is null after detaching.
            purchaseReceiver = new PurchaseReceiver(this);
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            getContext().registerReceiver(purchaseReceiver, filter);
            setupDone = true;
            queryInventory();
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        delegate.debug("Query inventory finished.");
        // A null helper means the fragment has been destroyed, so the result is dropped.
        if(iabHelper != null) {
            if(itemAdapter != null) {
                // The adapter is updated even on failure; a null or empty inventory puts it back
                // into placeholder mode.
                itemAdapter.onQueryInventoryFinished(result, inv);
            }
            if (result.isFailure()) {
                delegate.error("Failed to query inventory: " + result);
            } else {
                delegate.debug("Query inventory was successful.");
                // Collects every coin pack that is still owned, meaning bought but not yet
                // consumed, so it can be consumed and its receipt sent.
                List<Purchase> gasPurchases = new ArrayList<Purchase>();
                for(String sku : getCoinsSkus()) {
                    Purchase purchase = inv.getPurchase(sku);
                    if (purchase != null) {
                        gasPurchases.add(purchase);
                    }
                }
                if (gasPurchases.size() > 0) {
                    try {
                        // Consumes all owned packs in one asynchronous call instead of one call
                        // per purchase.
                        iabHelper.consumeMultiAsync(gasPurchases, new IabHelper.OnConsumeMultiFinishedListener() {
                            @Override
                            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                // Results are paired with purchases by index. The first failure
                                // logs and returns, so later purchases get no receipt and no
                                // requery runs. For example, with three purchases where the second
                                // fails, only the first is receipted.
                                for (int i = 0; i < purchases.size(); i++) {
                                    IabResult result = results.get(i);
                                    Purchase purchase = purchases.get(i);
                                    if (result.isFailure()) {
                                        delegate.error(result.getMessage());
                                        return;
                                    } else {
                                        addReceipt(purchase.getToken(), purchase.getSku(), null);
                                    }
                                }
                                queryInventory();
                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // Another billing operation is running, so the owned packs stay unconsumed
                        // until a later query collects them.
                        delegate.error("Error consuming gas. Another async operation in progress.");
                    }
                }
            }
        }
    }

    @Override
    public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
        if (iabHelper != null) {
            if (result.isFailure()) {
                delegate.error(result.getMessage());
                // A user cancellation is only logged, while other failures are also shown to the
                // user.
                if(result.getResponse() != IabHelper.ERROR_USER_CANCELLED) {
                    showMessage(getContext().getString(R.string.store_error_template, result.getMessage()));
                }
            } else {
                try {
                    // Coin packs are consumables, so each purchase is consumed immediately;
                    // onConsumeFinished then records its receipt.
                    iabHelper.consumeAsync(purchase, this);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    delegate.error("Error consuming gas. Another async operation in progress.");
                }
            }
        }
    }

    @Override
    public void onConsumeFinished(final Purchase purchase, IabResult result) {
        if (result.isFailure()) {
            delegate.error(result.getMessage());
            showMessage(getContext().getString(R.string.store_error_template, result.getMessage()));
        } else {
            // The SKU is passed as the receipt value, so ReceiptCache stores the token mapped to
            // the SKU.
            addReceipt(purchase.getToken(), purchase.getSku(), new SimpleCallback<Object>() {
                @Override
                public void dispatch(Object result, AppException error) {
                    // The inventory is queried again whether or not the server call failed.
                    if(error != null) {
                        handleLoadError(error);
                    }
                    queryInventory();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns null for placeholder rows, so taps before the inventory loads do nothing.
        SkuDetails details = itemAdapter.getSkuDetails(position);
        if (details != null) {
            // The user's ID is passed to the purchase flow as its extra data string.
            String userId = App.getComponent().getProfileManager().getUser().getId();
            try {
                iabHelper.launchPurchaseFlow(this, details.getSku(),
                        9442, this, userId);
            } catch (IabHelper.IabAsyncInProgressException e) {
                delegate.error("Error consuming gas. Another async operation in progress.");
            }
        }
    }

    @OnClick(R.id.earn_coins_btn)
    void onEarnCoinsBtnClick() {
        // Clicks are ignored while the fragment is not active.
        if (isFragmentActive()) {
            buttonStateHelper.showOfferwall();
        }
    }

    /**
     * This order sets the grid order, and the strings must match the cases in ItemAdapter's icon
     * switch. A new list is built on each call.
     */
    private List<String> getCoinsSkus() {
        List<String> result = new ArrayList<>();
        result.add("first_gocases_coins_pack");
        result.add("second_gocases_coins_pack");
        result.add("third_gocases_coins_pack");
        result.add("fourth_gocases_coins_pack");
        result.add("fifth_gocases_coins_pack");
        result.add("sixth_gocases_coins_pack");
        return result;
    }

    // Queries the inventory of the coin packs unless the billing helper is unavailable
    private void queryInventory() {
        if(iabHelper != null && !iabHelper.isDisposed()) {
            try {
                // The true flag requests item details along with owned purchases; if the helper is
                // busy, the exception is swallowed and this query is skipped.
                iabHelper.queryInventoryAsync(true, getCoinsSkus(), null, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
            }
        }
    }

    void addReceipt(String token, String receipt, Callback<Object> onSuccess) {
        // ReceiptCache is taken from the app component, and it saves the receipt before sending it
        // to the server.
        App.getComponent().get(ReceiptCache.class).storeReceipt(token, receipt, onSuccess);
    }

    @Override
    public BaseActivity baseActivity() {
        return getBaseActivity();
    }
}
