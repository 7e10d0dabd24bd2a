package com.belravel.nba.mobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.belravel.common.android.model.MediaItem;

/**
 * The plain image a media card shows until the item's own image has loaded: one colour per kind
 * of media.
 */
public class MediaIconFactory {

    public static Bitmap getGenericBitmap(Context context, MediaItem.Type type) {
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colorFor(type));
        return bitmap;
    }

    private static int colorFor(MediaItem.Type type) {
        switch (type) {
            case VIDEO:
                return Color.rgb(11, 34, 101);
            case AUDIO:
                return Color.rgb(0, 110, 70);
            case PHOTOS:
                return Color.rgb(167, 25, 48);
            case NEWS:
                return Color.rgb(90, 90, 90);
            default:
                return Color.rgb(120, 80, 0);
        }
    }
}
