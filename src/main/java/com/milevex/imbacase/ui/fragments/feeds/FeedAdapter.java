/*
 * Backs the paginated post list: loadPage fetches pages from the posts API, and addItems merges
 * them into the adapter's SortedList. When the feed ad provider reports a loaded ad, addItems also
 * inserts FeedAdItem entries. Items sort newest first. Identity is the id, and contents also
 * compare like state and count, so like changes refresh a row. View type 2 marks ad rows and type
 * 1 regular post rows.
 */
package com.milevex.imbacase.ui.fragments.feeds;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.ad.adapter.ViewAdProvider;
import com.milevex.imbacase.App;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.posts.Post;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.sunwell.csthimble.R;

import java.util.List;

class FeedAdapter extends PaginateAdapter<PaginateViewHolder<Post>, Post> {

    private FeedClickListener listener;

    FeedAdapter(Context context, int pageSize, FeedClickListener listener) {
        super(Post.class, context, pageSize);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // inflateViewHolder switches on these same two numbers, so they must be kept in step.
        return FeedAdItem.class.isInstance(getItem(position)) ? 2 : 1;
    }

    @Override
    public PaginateViewHolder<Post> inflateViewHolder(ViewGroup parent, int viewType) {
        PaginateViewHolder viewHolder;

        switch (viewType) {
            case 1:
                View itemView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.fragment_feeds_item, parent, false);

                FeedViewHolder postViewHolder = new FeedViewHolder(itemView);
                postViewHolder.setListener(listener);
                viewHolder = postViewHolder;
                break;
            case 2:
                ViewGroup viewGroup = (ViewGroup) LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.fragment_feeds_ad_item, parent, false);

                // FeedAdViewHolder reads this view back as child 0, so the ad row layout's root
                // must start with no children.
                viewGroup.addView(getAdManager().createView(parent.getContext()));

                viewHolder = new FeedAdViewHolder(viewGroup);
                break;
            default:
                throw new IllegalArgumentException("Unknown viewType");
        }

        return viewHolder;
    }

    @Override
    protected int compare(Post first, Post second) {
        // Negated, so the order is the reverse of what compareTo returns.
        return -first.getPublishedDate().compareTo(second.getPublishedDate());
    }

    @Override
    protected boolean areContentsTheSame(Post first, Post second) {
        return areItemsTheSame(first, second)
                && first.isUserPostLike() == second.isUserPostLike()
                && first.getLikedCount() == second.getLikedCount();
    }

    @Override
    protected boolean areItemsTheSame(Post first, Post second) {
        return first.getId() == second.getId();
    }

    @Override
    protected void loadPage(int start, int limit, Callback<List<Post>> callback) {
        App.getComponent()
                .getPostsApi()
                .loadPosts(start, limit, callback);
    }

    @Override
    public void addItems(List posts) {
        // Batching collapses the inserts into one round of change notifications, and
        // endBatchedUpdates below closes it.
        final SortedList<Post> buffer = getItems();
        buffer.beginBatchedUpdates();

        for (int i = 0; i < posts.size(); i++) {
            Post post = (Post) posts.get(i);
            ViewAdProvider adManager = getAdManager();
            // Put an ad item in every fourth slot, right after the last post
            if (adManager != null && adManager.isAdLoaded() && buffer.size() % 4 == 0 && i != 0) {
                Post lastPost = buffer.get(buffer.size() - 1);
                if (!FeedAdItem.class.isInstance(lastPost)) {
                    // Dating the ad 1 ms before lastPost makes it sort directly after that post in
                    // the newest-first order.
                    final FeedAdItem adItem = new FeedAdItem(lastPost.getPublishedDate().minus(1L), -lastPost.getId());
                    // Loading starts now, and the result waits on the item until a view holder
                    // binds it.
                    adItem.bindAdView(getAdManager());
                    buffer.add(adItem);
                }
            }
            buffer.add(post);
        }

        buffer.endBatchedUpdates();
    }

    private ViewAdProvider getAdManager() {
        // Looked up on each call rather than cached, so every loop pass sees the provider's
        // current state.
        return App.getComponent().getAdFactory().getFeedAdProvider();
    }
}
