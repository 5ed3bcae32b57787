/*
 * Forwards post requests to the network client obtained from the ImbaApi passed to configure.
 * configure must run before any other call, or getApi dereferences a null field.
 */
package com.milevex.imbacase.posts;

import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.api2.ApiClient;

import java.util.List;

public class PostsApiImpl implements PostsApi {

    private ImbaApi api;

    @Override
    public void configure(ImbaApi api) {
        this.api = api;
    }

    @Override
    public void loadPosts(int offset, int limit, Callback<List<Post>> callback) {
        // The client takes limit before offset, the reverse of this method's parameter order.
        getApi().getPosts(limit, offset, callback);
    }

    @Override
    public void likePost(Post post, Callback<Post> callback) {
        getApi().likePost(post.getId(), callback);
    }

    @Override
    public void unlikePost(Post post, Callback<Post> callback) {
        getApi().dislikePost(post.getId(), callback);
    }

    private ApiClient getApi() {
        return api.getNetworkApi();
    }
}
