package com.belravel.common.android.ads;

import java.util.List;

/**
 * The ads the ad server gives, as it sends them.
 */
public class AdsData {

    /**
     * A sponsor's tiles for a photo gallery: a 2x2 block or a 4x1 row of images from a grid row.
     */
    public static class Ad {
        public String id;
        public String configuration;
        public int start_row;
        public List<String> images;
        public String clickthrough_url;
    }

    /**
     * The ads a list shows among its rows, each after the row it names.
     */
    public static class InlineAds {
        public List<InlineAd> ads;
    }

    public static class InlineAd {
        public String id;
        public int after_row;
        public String image_url;
        public String clickthrough_url;
    }
}
