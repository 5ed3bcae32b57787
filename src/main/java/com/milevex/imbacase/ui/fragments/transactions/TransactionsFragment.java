/*
 * Screen listing the user's transactions, built on PaginateListFragment; this class supplies only
 * the title, a TransactionsAdapter and the message shown for an empty list.
 */
package com.milevex.imbacase.ui.fragments.transactions;

import com.milevex.imbacase.core.data.model.UserTransaction;
import com.milevex.imbacase.ui.fragments.PaginateListFragment;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.sunwell.csthimble.R;

public class TransactionsFragment extends PaginateListFragment<UserTransaction> {

    public static TransactionsFragment newInstance() {
        return new TransactionsFragment();
    }

    @Override
    public int getTitle() {
        return R.string.transactions_fragment_title;
    }

    @Override
    protected PaginateAdapter<? extends PaginateViewHolder<UserTransaction>, UserTransaction> createAdapter() {
        // The base fragment's page size becomes the size sent with every getTransactions request.
        return new TransactionsAdapter(getActivity(), getPageSize());
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_transactions_message;
    }

}
