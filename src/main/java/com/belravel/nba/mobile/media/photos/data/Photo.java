/*
 * Built either from a feed node, giving id, URL and caption with isAd false, index 0 and no
 * clickthrough, or from ad values, which set isAd and the tile's place among the photos.
 */
package com.belravel.nba.mobile.media.photos.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A gallery photo from the feed, or a sponsor's ad tile placed among the photos.
 */
public class Photo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String url;
    public String caption;
    public boolean isAd;
    public String clickthroughUrl;
    public int index;

    public Photo(Node photo) {
        id = photo.getTextForChild("Id");
        url = photo.getTextForChild("Url");
        caption = photo.getTextForChild("Caption");
    }

    /**
     * The ad's id is stored in id, which PhotoThumbsAdapter reports with each impression.
     */
    public Photo(String imageUrl, String clickthroughUrl, String adId, int index) {
        this.url = imageUrl;
        this.clickthroughUrl = clickthroughUrl;
        this.id = adId;
        this.index = index;
        this.isAd = true;
    }
}
