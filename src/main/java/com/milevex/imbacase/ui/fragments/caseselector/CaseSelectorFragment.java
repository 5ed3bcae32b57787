/*
 * Screen for choosing a case: it lists every case type in one page through CaseSelectorAdapter,
 * and a tap on a row opens PlayFragment in the main activity with that row's case type as an
 * argument. Taps are caught by a RecyclerTouchListener attached to the list each time the view is
 * created.
 */
package com.milevex.imbacase.ui.fragments.caseselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.imbacase.MainActivity;
import com.milevex.imbacase.state.model.CaseType;
import com.milevex.imbacase.ui.RecyclerTouchListener;
import com.milevex.imbacase.ui.fragments.BaseFragment;
import com.milevex.imbacase.ui.fragments.PaginateListFragment;
import com.milevex.imbacase.ui.fragments.play.PlayFragment;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.sunwell.csthimble.R;

public class CaseSelectorFragment extends PaginateListFragment<CaseType>
        implements RecyclerTouchListener.ItemClickListener {

    public static BaseFragment newInstance() {
        return new CaseSelectorFragment();
    }

    @Override
    protected PaginateAdapter<? extends PaginateViewHolder<CaseType>, CaseType> createAdapter() {
        return new CaseSelectorAdapter(getActivity(), getPageSize());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView has built the view, so the touch listener is attached to
        // the list that view contains.
        getListView().addOnItemTouchListener(new RecyclerTouchListener(getContext(), this));

        return view;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_cases_message;
    }

    @Override
    public int getTitle() {
        return R.string.play_fragment_title;
    }

    @Override
    protected int getPageSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean onItemClick(View view, int position) {
        openCase(getCaseAdapter().getItem(position));
        // Returning true reports the tap as handled.
        return true;
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    private void openCase(CaseType item) {
        MainActivity activity = getMainActivity();

        if (activity == null) {
            // Opening a case needs MainActivity's showFragment, so any other host fails at once
            // with this exception.
            throw new RuntimeException("It is not MainActivity");
        }

        Bundle bundle = new Bundle();
        // The receiving fragment gets the case type as a string under the key CASE_TYPE_PARAM.
        bundle.putString("CASE_TYPE_PARAM", item.getCaseType());

        activity.showFragment(PlayFragment.newInstance(), bundle);
    }

    private CaseSelectorAdapter getCaseAdapter() { return (CaseSelectorAdapter) getAdapter(); }
}
