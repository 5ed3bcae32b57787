/*
 * Empty attachment model that AttachmentType.UNKNOWN maps unrecognised type names to.
 */
package com.milevex.imbacase.posts.attachments;

public class UnknownAttachment extends Attachment{
}
