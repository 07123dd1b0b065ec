/*
 * Plain record of one module, with public fields and no logic of its own. The three getters and
 * toString only read fields; nothing is computed or checked when values are set.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Module implements Serializable {

    /**
     * content is "test", "audio" or "media". The int fields are flags (1 = yes) except id and
     * type. expired_at is in milliseconds.
     */
    public int
            id,
            type,
            enabled,
            beta,
            offer,
            book,
            audiobook;

    public String
            identifier,
            title,
            content,
            image,
            offer_title;

    public long expired_at;

    public String getImage() {
        return image;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public long getExpired_at() {
        return expired_at;
    }

    /**
     * Lists id, identifier, title, content, type, enabled, beta, offer and expired_at; image,
     * offer_title, book and audiobook are left out of the text.
     */
    @Override
    public String toString() {
        return "Module{" +
                "id=" + id +
                ", identifier='" + identifier + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", enabled=" + enabled +
                ", beta=" + beta +
                ", offer=" + offer +
                ", expired_at=" + expired_at +
                '}';
    }
}
