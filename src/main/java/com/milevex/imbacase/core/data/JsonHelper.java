package com.milevex.imbacase.core.data;

import b.b.c_2;

import com.milevex.imbacase.posts.attachments.Attachment;
import com.milevex.imbacase.posts.attachments.AttachmentType;
import com.milevex.imbacase.posts.attachments.video.VideoProvider;
import com.google.a.f_2;
import com.google.a.l;

import org.a.a.e.j;

public class JsonHelper {

    public static f_2 createGson() {
        // Attachments are deserialized into the model class picked by their "type" (and for videos, "provider")
        return new c_2().a(Attachment.class, new b.b.f_2<Attachment>() {
            @Override
            public Class<? extends Attachment> a(l typeDefinition) {
                AttachmentType type = AttachmentType.parse(
                        typeDefinition.k().c("type").b());
                // For VIDEO the model class depends on the provider field rather than on the type.
                return type == AttachmentType.VIDEO ?
                        VideoProvider.parse(typeDefinition.k().c("provider").b())
                                .getModelClass() : type.getModelClass();
            }
        }).b();
    }

    public static org.a.a.e.b_2 createMapper() {
        return j.c();
    }

    public static org.a.a.b_2 parse(String json) {
        // A null string yields null instead of being passed to the mapper.
        return json != null ? createMapper().b(json) : null;
    }
}
