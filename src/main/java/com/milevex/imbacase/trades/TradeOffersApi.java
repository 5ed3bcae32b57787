/*
 * Contract for the trade and case operations: paging trade items, loading case types and case
 * details, opening a case, sending items to trade, validating an in-app purchase and loading
 * puzzle layouts. Every method delivers its result through the given Callback rather than a return
 * value.
 */
package com.milevex.imbacase.trades;

import com.milevex.imbacase.api.ApiModule;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.state.model.CaseInfo;
import com.milevex.imbacase.state.model.CaseItem;
import com.milevex.imbacase.state.model.CaseType;
import com.milevex.imbacase.model.puzzle.PuzzleLayout;

import java.util.List;

public interface TradeOffersApi extends ApiModule {
    void loadTrades(int offset, int limit, Callback<List<TradeItem>> callback);

    void loadCaseInfo(String caseType, Callback<CaseInfo> callback);

    void validatePurchase(String token, String sku, Callback<Object> callback);

    void loadCaseTypes(Callback<List<CaseType>> callback);

    void openCase(boolean boosted, String caseType, Callback<CaseItem> callback);

    void sendItem(TradeItem tradeItem, Callback<TradeSettings> callback);

    void sendItems(List<TradeItem> tradeItems, Callback<TradeSettings> callback);

    void loadPuzzles(Callback<List<PuzzleLayout>> callback);
}
