/*
 * Video attachment that adds the video id, read from the "id" key.
 */
package com.milevex.imbacase.posts.attachments.video;

import com.google.gson.annotations.SerializedName;

public class YoutubeVideoAttachment extends VideoAttachment {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
