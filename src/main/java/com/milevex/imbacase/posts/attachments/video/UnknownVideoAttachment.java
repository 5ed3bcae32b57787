/*
 * Empty video model that VideoProvider.UNKNOWN returns for unrecognised provider names.
 */
package com.milevex.imbacase.posts.attachments.video;

public class UnknownVideoAttachment extends VideoAttachment {
}
