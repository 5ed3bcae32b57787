/*
 * Maps an attachment type string to the Attachment subclass that should model it.
 */
package com.milevex.imbacase.posts.attachments;

import com.milevex.imbacase.posts.attachments.video.VideoAttachment;

import java.util.Locale;

public enum  AttachmentType {
    VIDEO {
        @Override
        public Class<? extends Attachment> getModelClass() {
            return VideoAttachment.class;
        }
    },
    IMAGE {
        @Override
        public Class<? extends Attachment> getModelClass() {
            return ImageAttachment.class;
        }
    },
    TEXT {
        @Override
        public Class<? extends Attachment> getModelClass() {
            return TextAttachment.class;
        }
    },
    UNKNOWN {
        @Override
        public Class<? extends Attachment> getModelClass() {
            return UnknownAttachment.class;
        }
    };

    public abstract Class<? extends Attachment> getModelClass();

    /**
     * Upper-cases the input with Locale.US and matches it against the constant names, so "video"
     * and "Video" both give VIDEO. Any unmatched name, and a null value whose toUpperCase call
     * throws, fall back to UNKNOWN, so the result is never null.
     */
    public static AttachmentType parse(String value) {
        AttachmentType status = null;
        try {
            status = AttachmentType.valueOf(value.toUpperCase(Locale.US));
        } catch (Exception ex) {
            status = UNKNOWN;
        }
        return status;
    }
}
