/*
 * The feed screen, built on PaginateListFragment, supplies a FeedAdapter with itself as the click
 * listener. It logs scroll and like analytics and opens video posts. Likes are applied
 * optimistically: the post's state flips locally and the row is redrawn before the API call.
 * Success copies the server's count and flag onto the post; failure reports the error, flips the
 * state back and redraws. newInstance always throws.
 */
package com.milevex.imbacase.ui.fragments.feeds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milevex.imbacase.App;
import com.milevex.imbacase.callback.EmptyCallback;
import com.milevex.imbacase.posts.Post;
import com.milevex.imbacase.posts.PostsApi;
import com.milevex.imbacase.posts.attachments.video.VideoAttachment;
import com.milevex.imbacase.posts.attachments.video.YoutubeVideoAttachment;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.ui.fragments.PaginateListFragment;
import com.milevex.imbacase.ui.paginatelist.PaginateAdapter;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.milevex.imbacase.util.AppUtils;
import com.sunwell.csthimble.R;

public class FeedsFragment
        extends PaginateListFragment<Post>
        implements FeedClickListener {

    /**
     * The scroll offset, in pixels, up to which scroll events have been logged; 0 means none have
     * been logged yet.
     */
    private int scrollOffset = 0;

    @Override
    public int getTitle() {
        return R.string.feeds_title;
    }

    @Override
    protected PaginateAdapter<? extends PaginateViewHolder<Post>, Post> createAdapter() {
        return new FeedAdapter(getActivity(), getPageSize(), this);
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_feeds_message;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Logs one scroll event for each list height scrolled past
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int itemsHeight = getListHeight();
                int scElapsed = recyclerView.computeVerticalScrollOffset();
                // At the top with nothing logged yet, one event is logged and the threshold moves
                // to one list height.
                if (FeedsFragment.this.scrollOffset == 0 && scElapsed == 0) {
                    analytics().logEvent("user_play", "S\u0441roll_feed");
                    FeedsFragment.this.scrollOffset = itemsHeight;
                } else if (scElapsed >= scrollOffset && itemsHeight != 0) {
                    // Example: with a list height of 1000, a threshold of 1000 and an offset of
                    // 3500, this gives (3500 - 1000) / 1000 = 2 events and a new threshold of
                    // 3000. The leftover 500 carries over. A zero height is excluded before the
                    // division.
                    int scCount = (scElapsed - FeedsFragment.this.scrollOffset) / itemsHeight;
                    FeedsFragment.this.scrollOffset += scCount * itemsHeight;
                    for(int i = 0; i < scCount; i++) {
                        analytics().logEvent("user_play", "S\u0441roll_feed");
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onTopContainerClick(Post item, FeedViewHolder viewHolder) {
        VideoAttachment videoAttachment = FeedItemHelper.findVideoPart(item);
        if (videoAttachment != null) {
            playVideo(videoAttachment);
        }
    }

    @Override
    public void onTextClick(Post item, FeedViewHolder viewHolder) {
    }

    @Override
    public void onLikeClick(final Post item, final FeedViewHolder viewHolder) {
        analytics().logEvent("user_play", "Like_feed");
        final boolean like;

        // like is the opposite of the current flag, and it is captured so the callbacks know which
        // direction to undo.
        if (!item.isUserPostLike()) {
            like = true;
        } else {
            like = false;
        }

        if (like) {
            item.like();
        } else {
            item.unlike();
        }
        // The row is redrawn before the request, so the change shows without waiting for the
        // server.
        viewHolder.bindViews();

        EmptyCallback<Post> handler = new EmptyCallback<Post>() {
            @Override
            public void onSuccess(Post result) {
                // Only the post is updated here and the row is not redrawn, so server values
                // appear on the row's next bind.
                item.setLikedCount(result.getLikedCount());
                item.setUserPostLike(result.isUserPostLike());
            }

            @Override
            public void onError(AppException e) {
                handleError(e);

                // Reverses the earlier local change: a failed like is unliked, and a failed unlike
                // is liked again.
                if (!like) {
                    item.like();
                } else {
                    item.unlike();
                }

                viewHolder.bindViews();
            }
        };

        if (like) {
            getPostsApi().likePost(item, handler);
        } else {
            getPostsApi().unlikePost(item, handler);
        }

    }

    private int getListHeight() {
        return getListView().getHeight();
    }

    private void playVideo(VideoAttachment videoAttachment) {
        YoutubeVideoAttachment youtubePart = AppUtils.castOrNull(YoutubeVideoAttachment.class, videoAttachment);
        if (youtubePart != null) {
            // Only YouTube attachments open, through an ACTION_VIEW intent with the vnd.youtube
            // scheme and the attachment id. Other video types do nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + youtubePart.getId())));
        }
    }

    public static FeedsFragment newInstance() {
        throw new IllegalAccessError("Feeds is disabled");
    }

    private static PostsApi getPostsApi() {
        return App.getComponent().getPostsApi();
    }

}
