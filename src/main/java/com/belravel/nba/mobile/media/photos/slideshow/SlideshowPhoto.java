/*
 * A Serializable copy of a Photo's id, url and caption, in the form the slideshow reads back from
 * its file.
 */
package com.belravel.nba.mobile.media.photos.slideshow;

import com.belravel.nba.mobile.media.photos.data.Photo;

import java.io.Serializable;

/**
 * A photo as the slideshow shows it.
 */
public class SlideshowPhoto implements Serializable {

    /**
     * Serialized files carry this number, and they are read back only while it matches.
     */
    private static final long serialVersionUID = 1L;

    public final String id;
    public final String url;
    public final String caption;

    public SlideshowPhoto(Photo photo) {
        id = photo.id;
        url = photo.url;
        caption = photo.caption;
    }
}
