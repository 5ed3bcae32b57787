/*
 * Builds the parsing helpers shared by the model classes: a Gson that picks the Attachment subtype
 * per element, and Joda ISO parsers for timestamp strings.
 */
package com.milevex.imbacase.core.data;

import io.gsonfire.GsonFireBuilder;

import com.milevex.imbacase.posts.attachments.Attachment;
import com.milevex.imbacase.posts.attachments.AttachmentType;
import com.milevex.imbacase.posts.attachments.video.VideoProvider;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.joda.time.format.ISODateTimeFormat;

public class JsonHelper {

    public static Gson createGson() {
        // Attachments are deserialized into the model class picked by their "type" (and for videos, "provider")
        return new GsonFireBuilder().registerTypeSelector(Attachment.class, new io.gsonfire.TypeSelector<Attachment>() {
            @Override
            public Class<? extends Attachment> getClassForElement(JsonElement typeDefinition) {
                // Each attachment element must be a JSON object with a string "type", and video
                // ones also a string "provider"; a missing key makes get return null and this call
                // throw.
                AttachmentType type = AttachmentType.parse(
                        typeDefinition.getAsJsonObject().get("type").getAsString());
                return type == AttachmentType.VIDEO ?
                        VideoProvider.parse(typeDefinition.getAsJsonObject().get("provider").getAsString())
                                .getModelClass() : type.getModelClass();
            }
        }).createGson();
    }

    public static org.joda.time.format.DateTimeFormatter createMapper() {
        return ISODateTimeFormat.dateTimeParser();
    }

    public static org.joda.time.DateTime parse(String json) {
        // Null input yields null; a malformed string makes Joda throw IllegalArgumentException. A
        // fresh parser is built on every call.
        return json != null ? createMapper().parseDateTime(json) : null;
    }
}
