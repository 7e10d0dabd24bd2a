package com.belravel.nba.mobile.media.photos;

/**
 * The photo gallery's kinds; RedesignPhotoThumbsActivity is the gallery screen.
 */
public final class PhotoThumbsActivity {

    public enum GalleryType {
        TEAM,
        PLAYER,
        MEDIA,
        INSTAGRAM;

        /**
         * TEAM, the team's galleries, for a name that is none of the others, or none.
         */
        public static GalleryType fromString(String type) {
            for (GalleryType value : values()) {
                if (value.name().equalsIgnoreCase(type)) {
                    return value;
                }
            }
            return TEAM;
        }
    }

    private PhotoThumbsActivity() {
    }
}
