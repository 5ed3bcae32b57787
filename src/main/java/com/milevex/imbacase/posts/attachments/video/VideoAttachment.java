/*
 * Abstract base for video attachments, carrying the thumbnail shared by all providers;
 * VideoProvider picks the concrete subclass.
 */
package com.milevex.imbacase.posts.attachments.video;

import com.milevex.imbacase.posts.attachments.Attachment;
import com.google.gson.annotations.SerializedName;

public abstract class VideoAttachment extends Attachment{

    @SerializedName("thumbnail")
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }
}
