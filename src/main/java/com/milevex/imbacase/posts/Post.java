/*
 * Gson-mapped post record whose like state can also be changed locally. like and unlike keep
 * likedCount and userPostLike in step, changing the count only when the flag actually flips, so
 * repeated calls cannot drift the counter. The two setters overwrite either value directly, with
 * no such pairing.
 */
package com.milevex.imbacase.posts;

import com.milevex.imbacase.core.data.JsonHelper;
import com.milevex.imbacase.posts.attachments.Attachment;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

import java.util.List;

public class Post {

    @SerializedName("id")
    private int id;

    @SerializedName("published_at")
    private String publishedAt;

    @SerializedName("liked_count")
    private int likedCount;

    @SerializedName("user_post_like")
    private boolean userPostLike;

    @SerializedName("attachments")
    private List<? extends Attachment> attachments;

    @SerializedName("author")
    private Author author;

    public int getId() {
        return id;
    }

    /**
     * Parses the raw published_at string through JsonHelper on every call instead of storing a
     * DateTime.
     */
    public DateTime getPublishedDate() {
        return JsonHelper.parse(publishedAt);
    }

    public int getLikedCount() {
        return likedCount;
    }

    public boolean isUserPostLike() {
        return userPostLike;
    }

    public List<? extends Attachment> getAttachments() {
        return attachments;
    }

    public Author getAuthor() {
        return author;
    }

    /**
     * Example: with likedCount 4 and not liked, the result is 5 and liked; a second call changes
     * nothing.
     */
    public void like() {
        if (!isUserPostLike()) {
            userPostLike = true;
            likedCount++;
        }
    }

    public void unlike() {
        if (isUserPostLike()) {
            likedCount--;
            userPostLike = false;
        }
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public void setUserPostLike(boolean userPostLike) {
        this.userPostLike = userPostLike;
    }
}
