/*
 * Static helpers that pull display values out of a Post's attachment list for FeedViewHolder. Each
 * lookup scans the attachments in order and takes the first one of the requested class. Getters
 * fall back to a null URL or empty text when no matching attachment exists.
 */
package com.milevex.imbacase.ui.fragments.feeds;

import android.content.Context;

import net.danlew.android.joda.DateUtils;

import com.milevex.imbacase.posts.Post;
import com.milevex.imbacase.posts.attachments.Attachment;
import com.milevex.imbacase.posts.attachments.ImageAttachment;
import com.milevex.imbacase.posts.attachments.TextAttachment;
import com.milevex.imbacase.posts.attachments.video.VideoAttachment;
import com.milevex.imbacase.util.AppUtils;

class FeedItemHelper {

    static String getImageUrl(Post post) {
        String url = null;

        // An image attachment wins. A video thumbnail is used only when there is no image, and
        // null is returned when there is neither.
        ImageAttachment imagePart = findImagePart(post);

        if (imagePart != null) {
            url = imagePart.getUrl();
        } else {
            VideoAttachment videoPart = findVideoPart(post);
            if (videoPart != null) {
                url = videoPart.getThumbnail();
            }
        }

        return url;
    }

    static String getText(Post post) {
        String text = "";

        TextAttachment textAttachment = findTextPart(post);
        if (textAttachment != null) {
            text = textAttachment.getText();
        }

        return text;
    }

    static String getLikeCountText(Post post) {
        // Concatenating with a string gives the count's decimal text; for example, 12 becomes
        // "12".
        return "" + post.getLikedCount();
    }

    static String getRelativeTime(Post post, Context context) {
        return DateUtils.getRelativeTimeSpanString(context, post.getPublishedDate()).toString();
    }

    static String getAuthorName(Post post) {
        return post.getAuthor().getName();
    }

    static boolean hasVideo(Post post) {
        return findVideoPart(post) != null;
    }

    static boolean hasText(Post post) {
        return findTextPart(post) != null;
    }

    static TextAttachment findTextPart(Post post) {
        return findPart(TextAttachment.class, post);
    }

    static ImageAttachment findImagePart(Post post) {
        return findPart(ImageAttachment.class, post);
    }

    static VideoAttachment findVideoPart(Post post) {
        return findPart(VideoAttachment.class, post);
    }

    static <T> T findPart(Class<T> tClass, Post post) {
        T part = null;

        for (Attachment attachment : post.getAttachments()) {
            // A non-null result ends the scan at the first match, and an empty attachment list
            // returns null.
            part = AppUtils.castOrNull(tClass, attachment);

            if (part != null) {
                break;
            }
        }

        return part;
    }
}
