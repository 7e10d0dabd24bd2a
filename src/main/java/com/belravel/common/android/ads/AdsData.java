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
}
