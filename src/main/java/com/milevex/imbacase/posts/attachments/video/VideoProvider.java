/*
 * Maps a video provider name to the VideoAttachment subclass that models it. parse matches the
 * Locale.US upper-cased name, so "youtube" gives YOUTUBE. Any other name, or null, falls back to
 * UNKNOWN rather than returning null.
 */
package com.milevex.imbacase.posts.attachments.video;

import java.util.Locale;

public enum VideoProvider {
    YOUTUBE {
        @Override
        public Class<? extends VideoAttachment> getModelClass() {
            return YoutubeVideoAttachment.class;
        }
    },
    UNKNOWN {
        @Override
        public Class<? extends VideoAttachment> getModelClass() {
            return UnknownVideoAttachment.class;
        }
    };

    public abstract Class<? extends VideoAttachment> getModelClass();

    public static VideoProvider parse(String value) {
        VideoProvider status = null;
        try {
            status = VideoProvider.valueOf(value.toUpperCase(Locale.US));
        } catch (Exception ex) {
            status = UNKNOWN;
        }
        return status;
    }
}
