/*
 * Builds one feed item from its XML node, reading child elements by name in the constructor. The
 * Type value, matched loosely from text, decides both typeNoMedia and resourceMajor. resourceMajor
 * and the id form the item's analytics resource pair.
 */
package com.belravel.common.android.model;

import android.text.TextUtils;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * An item of a media feed: a video, an audio stream, a photo gallery, a news story, or a group of
 * them.
 */
public class MediaItem implements Serializable {

    /**
     * A fixed id keeps items serialized earlier readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public enum Type {
        VIDEO,
        AUDIO,
        PHOTOS,
        NEWS,
        MULTIPLE,
        NONE;

        /**
         * Names match regardless of case, so "video" or "Video" give VIDEO. Null or any unknown
         * text, such as "podcast", gives NONE rather than failing.
         */
        static Type fromString(String type) {
            for (Type value : values()) {
                if (value.name().equalsIgnoreCase(type)) {
                    return value;
                }
            }
            return NONE;
        }
    }

    public String id;
    public String groupId;
    public String title;
    public Type type;
    public boolean typeNoMedia;
    public Date dateObject;
    public String featureImageUrl;
    public String url;
    public boolean live_now;
    public boolean live_event;
    private final String resourceMajor;
    private final SocialShareData social;

    public MediaItem(Node item) {
        id = item.getTextForChild("Id");
        groupId = item.getTextForChild("GroupId");
        title = item.getTextForChild("Title");
        type = Type.fromString(item.getTextForChild("Type"));
        // True exactly when the type fell back to NONE.
        typeNoMedia = type == Type.NONE;
        featureImageUrl = item.getTextForChild("ImageUrl");
        url = item.getTextForChild("Url");
        live_now = item.getBooleanChildWithName("LiveNow");
        live_event = item.getBooleanChildWithName("LiveEvent");
        String date = item.getTextForChild("Date");
        try {
            // An empty or absent date, or one DateFormatter cannot parse, leaves dateObject null
            // instead of failing the whole item.
            dateObject = TextUtils.isEmpty(date) ? null : DateFormatter.parseIso8601(date);
        } catch (ParseException e) {
            dateObject = null;
        }
        // Locale.US keeps lowercasing independent of the device language, so PHOTOS becomes
        // "photos" and NONE becomes "none".
        resourceMajor = type.name().toLowerCase(Locale.US);
        social = new SocialShareData(item.getChildWithName("Social"));
    }

    /**
     * The analytics resource of the kind of media.
     */
    public String getResourceMajor() {
        return resourceMajor;
    }

    /**
     * The analytics resource of this item: its id.
     */
    public String getResourceMinor() {
        return id;
    }

    public SocialShareData getSocial() {
        return social;
    }
}
