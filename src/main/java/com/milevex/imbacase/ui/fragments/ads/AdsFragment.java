/*
 * Screen listing the app's ads in one unpaged list: it supplies the title and empty text, builds
 * an AdsAdapter that calls back here on row taps, and shows the tapped ad.
 */
package com.milevex.imbacase.ui.fragments.ads;

import com.milevex.ad.AdContainer;
import com.milevex.ad.adapter.AdAdapter;
import com.milevex.imbacase.ui.fragments.PaginateListFragment;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.sunwell.csthimble.R;

public class AdsFragment extends PaginateListFragment<AdsFragment.AdsItem> implements AdsAdapter.AdClickListener {

    @Override
    public int getTitle() {
        return R.string.ads_title;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.ads_list_empty;
    }

    @Override
    protected int getPageSize() {
        // Integer.MAX_VALUE makes the adapter's single full load fit in one page.
        return Integer.MAX_VALUE;
    }

    @Override
    protected PaginateAdapter<? extends PaginateViewHolder<AdsItem>, AdsItem> createAdapter() {
        return new AdsAdapter(getActivity(), getPageSize(), this);
    }

    @Override
    public void onAdSelected(AdContainer<? extends AdAdapter> item) {
        // Shows the ad directly; rows can only be tapped while their ad is ready.
        item.getAdapter().show();
    }

    static class AdsItem {

        private AdContainer<? extends AdAdapter> ad;

        AdsItem(AdContainer<? extends AdAdapter> ad) {
            this.ad = ad;
        }

        AdContainer<? extends AdAdapter> getAd() {
            return ad;
        }
    }
}
