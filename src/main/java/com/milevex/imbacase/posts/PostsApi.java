/*
 * Contract for paged post loading and for liking and unliking; each call hands its result to the
 * given Callback instead of returning it.
 */
package com.milevex.imbacase.posts;

import com.milevex.imbacase.api.ApiModule;
import com.milevex.imbacase.callback.Callback;

import java.util.List;

public interface PostsApi extends ApiModule {
    void loadPosts(int offset, int limit, Callback<List<Post>> callback);
    void likePost(Post post, Callback<Post> callback);
    void unlikePost(Post post, Callback<Post> callback);
}
