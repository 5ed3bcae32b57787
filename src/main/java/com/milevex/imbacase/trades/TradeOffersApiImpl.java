/*
 * Forwards trade and case requests to the network client held by the configured ImbaApi, so
 * configure must be called first. Most methods pass the caller's callback straight through.
 * openCase and validatePurchase instead wrap it in a DelegatingCallback that first forwards the
 * result via super and then brings the profile manager's account state up to date, whether the
 * request succeeded or failed.
 */
package com.milevex.imbacase.trades;

import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.auth.AggregateAuthAdapter;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.DelegatingCallback;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.state.model.CaseInfo;
import com.milevex.imbacase.state.model.CaseItem;
import com.milevex.imbacase.state.model.CaseType;
import com.milevex.imbacase.model.puzzle.PuzzleLayout;
import com.milevex.imbacase.core.data.model.UserApi;
import com.milevex.imbacase.api2.ApiClient;
import com.milevex.imbacase.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class TradeOffersApiImpl implements TradeOffersApi {

    private ImbaApi api;

    @Override
    public void configure(ImbaApi api) {
        this.api = api;
    }

    @Override
    public void loadTrades(int offset, int limit, Callback<List<TradeItem>> callback) {
        // The client takes limit before offset, the reverse of this method's parameter order.
        getApi().getPrizes(limit, offset, callback);
    }

    @Override
    public void sendItems(List<TradeItem> tradeItems, Callback<TradeSettings> callback) {
        // Only ids are sent, and an item without an id contributes -1 via TradeItem.getId. An
        // empty list still makes a request, with no ids.
        List<Integer> ids = new ArrayList<>();
        for (TradeItem tradeItem : tradeItems) {
            ids.add(tradeItem.getId());
        }
        getApi().tradePrizes(ids, callback);
    }

    @Override
    public void sendItem(TradeItem item, Callback<TradeSettings> callback) {
        Preconditions.checkNotNull(item, "item");
        // A single item goes through the client's retry call rather than through tradePrizes.
        getApi().retryPrize(item.getId(), callback);
    }

    @Override
    public void loadCaseTypes(Callback<List<CaseType>> callback) {
        getApi().getCaseTypes(callback);
    }

    @Override
    public void openCase(boolean boosted, String caseType, Callback<CaseItem> callback) {
        getApi().openCase(boosted, caseType, new DelegatingCallback<CaseItem>(callback) {
            @Override
            public void onSuccess(CaseItem entity) {
                super.onSuccess(entity);
                // When the response embeds the user, the balance is updated from it directly;
                // otherwise the whole profile is re-fetched. The cast assumes the profile manager
                // is an AggregateAuthAdapter.
                if (entity.getUser() != null) {
                    ((AggregateAuthAdapter) getUserProfile()).updateBalance(entity.getUser());
                } else {
                    getUserProfile().refreshProfile();
                }
            }

            @Override
            public void onError(AppException exception) {
                super.onError(exception);
                getUserProfile().refreshProfile();
            }
        });
    }

    @Override
    public void loadCaseInfo(String caseType, Callback<CaseInfo> callback) {
        getApi().getCaseInfo(caseType, callback);
    }

    @Override
    public void validatePurchase(String token, String sku, Callback<Object> callback) {
        getApi().validateAndroidPurchase(token, sku, new DelegatingCallback<Object>(callback) {
            @Override
            public void onSuccess(Object item) {
                super.onSuccess(item);
                // Both outcomes refresh the profile after super has handled the result.
                getUserProfile().refreshProfile();
            }

            @Override
            public void onError(AppException exception) {
                super.onError(exception);
                getUserProfile().refreshProfile();
            }
        });
    }

    @Override
    public void loadPuzzles(Callback<List<PuzzleLayout>> callback) {
        getApi().getPuzzles(callback);
    }

    private ApiClient getApi() {
        return api.getNetworkApi();
    }

    private UserApi getUserProfile() {
        // This profile manager receives the balance updates and refreshes that follow case
        // openings and purchases.
        return api.getProfileManager();
    }
}
