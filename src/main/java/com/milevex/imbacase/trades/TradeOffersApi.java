package com.milevex.imbacase.trades;

import com.milevex.imbacase.api.ApiModule;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.state.model.CaseInfo;
import com.milevex.imbacase.state.model.CaseItem;
import com.milevex.imbacase.state.model.CaseType;
import com.milevex.imbacase.model.puzzle.PuzzleLayout;

import java.util.List;

public interface TradeOffersApi extends ApiModule {
    /**
     * Paged by offset and limit; results arrive through the callback.
     */
    void loadTrades(int offset, int limit, Callback<List<TradeItem>> callback);

    void loadTradeOffer(String id, Callback<CaseInfo> caseInfo);

    void updateTradeUrl(String url, String id, Callback<Object> callback);

    void loadOffers(Callback<List<CaseType>> callback);

    /**
     * The implementation receives these as useCoins and tradeUrl.
     */
    void createTrade(boolean b, String caseType, Callback<CaseItem> callback);

    void sendItem(TradeItem tradeItem, Callback<TradeSettings> callback);

    /**
     * Implementations send only the item ids.
     */
    void sendItems(List<TradeItem> tradeItems, Callback<TradeSettings> callback);

    void loadHistory(Callback<List<PuzzleLayout>> callback);
}
