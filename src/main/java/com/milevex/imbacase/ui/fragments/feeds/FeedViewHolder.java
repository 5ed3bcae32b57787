/*
 * Shows one regular post in the feed. ButterKnife binds the row's views in the constructor. bind
 * stores the post, and bindViews fills every view from it through FeedItemHelper. Clicks on the
 * like button, top container and text go, with the current post, to the listener that FeedAdapter
 * sets. FeedsFragment calls bindViews again after changing the like state, so the row updates
 * without a full rebind.
 */
package com.milevex.imbacase.ui.fragments.feeds;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milevex.imbacase.posts.Post;
import com.milevex.imbacase.ui.paginatelist.PaginateViewHolder;
import com.squareup.picasso.Picasso;
import com.sunwell.csthimble.R;

class FeedViewHolder extends PaginateViewHolder<Post> {
    @BindView(R.id.image) ImageView mImage;
    @BindView(R.id.text) TextView mText;
    @BindView(R.id.author_name) TextView mAuthor;
    @BindView(R.id.post_time) TextView mPostTime;
    @BindView(R.id.like_btn) TextView mLikeBtn;
    @BindView(R.id.video_play) View mVideoPlay;

    private Post item;

    private FeedClickListener listener;

    FeedViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(Post value, Context context) {
        item = value;
        bindViews();
    }

    void setListener(FeedClickListener listener) {
        this.listener = listener;
    }

    void bindViews() {
        Context context = itemView.getContext();

        Picasso.with(context)
                .load(FeedItemHelper.getImageUrl(item))
                .into(mImage);

        if (FeedItemHelper.hasText(item)) {
            mText.setText(FeedItemHelper.getText(item));
            mText.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden so a recycled row does not keep the previous
            // post's text.
            mText.setText("");
            mText.setVisibility(View.GONE);
        }
        mAuthor.setText(FeedItemHelper.getAuthorName(item));
        mPostTime.setText(FeedItemHelper.getRelativeTime(item, context));
        bindLikeText(item);
        bindLikeIcon(item);

        // This is set on every bind for the same recycling reason, since rows are reused across
        // posts.
        mVideoPlay.setVisibility(FeedItemHelper.hasVideo(item)
                ? View.VISIBLE
                : View.GONE);
    }

    private void bindLikeText(Post value) {
        mLikeBtn.setText(FeedItemHelper.getLikeCountText(value));
    }

    private void bindLikeIcon(Post value) {
        // Zeros for top, right and bottom leave those sides without a drawable. Only the left icon
        // reflects whether the current user liked the post.
        mLikeBtn.setCompoundDrawablesWithIntrinsicBounds(
                value.isUserPostLike() ? R.drawable.ic_like_filled : R.drawable.ic_like,
                0, 0, 0
        );
    }

    @OnClick(R.id.like_btn)
    void onLikeClick() {
        // listener stays null until setListener runs, and clicks before that are ignored.
        if (listener != null) {
            listener.onLikeClick(item, this);
        }
    }

    @OnClick(R.id.top_container)
    void onTopContainerClick() {
        if (listener != null) {
            listener.onTopContainerClick(item, this);
        }
    }

    @OnClick(R.id.text)
    void onTextClick() {
        if (listener != null) {
            listener.onTextClick(item, this);
        }
    }

}
