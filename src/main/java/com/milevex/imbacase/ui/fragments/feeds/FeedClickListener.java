/*
 * Callbacks for a post row's like button, top container and text, each passing the post and its
 * holder.
 */
package com.milevex.imbacase.ui.fragments.feeds;

import com.milevex.imbacase.posts.Post;

interface FeedClickListener {
    void onLikeClick(Post item, FeedViewHolder viewHolder);

    void onTopContainerClick(Post item, FeedViewHolder viewHolder);
    void onTextClick(Post item, FeedViewHolder viewHolder);
}
