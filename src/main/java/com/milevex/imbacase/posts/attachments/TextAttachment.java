/*
 * Text attachment holding the body read from the "text" key.
 */
package com.milevex.imbacase.posts.attachments;

import com.google.gson.annotations.SerializedName;

public class TextAttachment extends Attachment {
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
