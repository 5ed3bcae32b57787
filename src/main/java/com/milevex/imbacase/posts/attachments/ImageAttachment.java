/*
 * Image attachment whose only field is the url read from the "url" key.
 */
package com.milevex.imbacase.posts.attachments;

import com.google.gson.annotations.SerializedName;

public class ImageAttachment extends Attachment {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
