/*
 * Empty common base type for the post attachment models that AttachmentType maps to.
 */
package com.milevex.imbacase.posts.attachments;

public abstract class Attachment {
}
