package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * A media feed: its groups, in feed order, each a list of media items.
 */
public class MediaData extends ArrayList<ArrayList<MediaItem>> {

    private static final long serialVersionUID = 1L;

    public MediaData(Node media) {
        for (Node group : media.getChildrenWithName("Group")) {
            ArrayList<MediaItem> items = new ArrayList<>();
            for (Node item : group.getChildrenWithName("Item")) {
                items.add(new MediaItem(item));
            }
            add(items);
        }
    }
}
