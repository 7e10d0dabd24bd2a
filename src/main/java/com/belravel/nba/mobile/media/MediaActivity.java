/*
 * Settings are read from the launch intent before the loading base class starts. getLoadingUrl
 * builds the feed address from them, loadWithNode flattens the parsed groups into one list, and
 * populate hands that list to the card adapter. A segment tap flips isLive and reloads. The static
 * playMediaItem marks an item read and then routes it by type: a gallery, the background player,
 * the URL resolver or the web screen.
 */
package com.belravel.nba.mobile.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.recycler.IsItemReadTask;
import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewAdapter;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.photos.PhotoThumbsActivity;
import com.belravel.nba.mobile.media.photos.RedesignPhotoThumbsActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.video.VideoService;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.giants.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A media feed as a list of media cards; a tapped card plays or opens its item. With the live
 * media segment button, the user switches between the feed and the live media feed.
 */
public class MediaActivity extends LoadingActivity implements View.OnClickListener {

    public static final String EXTRA_PATH = "Media Activity extra path";
    public static final String EXTRA_SCREEN_TITLE = "Media Activity screen title";
    public static final String EXTRA_IS_LIVE = "Media Activity extra is live";
    public static final String EXTRA_PARAM_STRING = "Media Activity param string";
    /**
     * Its value may be a Boolean or a link's raw string; onCreate accepts either.
     */
    public static final String EXTRA_INCLUDE_LIVE_MEDIA = "Media Activity extra include live media seg button";

    protected RecyclerView recyclerView;
    protected MediaRecyclerViewAdapter adapter;

    private String path;
    private String paramString;
    private boolean isLive;
    private boolean includeLiveMedia;
    /**
     * The flattened feed; it is rebuilt on each load.
     */
    private final List<MediaItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Each setting prefers the screen's own extra and falls back to the generic menu extra;
        // with EXTRA_PATH empty and the menu path P, path becomes P.
        path = firstOf(intent.getStringExtra(EXTRA_PATH), intent.getStringExtra("YinzMenuActivity path param"));
        mTitle = firstOf(intent.getStringExtra(EXTRA_SCREEN_TITLE), intent.getStringExtra("YinzMenuActivity title param"));
        analyticsMajorRes = firstOf(intent.getStringExtra("Extra analytics major res"), intent.getStringExtra("YinzMenuActivity major res param"));
        analyticsMinorRes = intent.getStringExtra("YinzMenuActivity minor res param");
        id = intent.getStringExtra("YinzMenuActivity id param");
        paramString = intent.getStringExtra(EXTRA_PARAM_STRING);
        isLive = intent.getBooleanExtra(EXTRA_IS_LIVE, false);
        // Put as a flag, or as the link's raw value, which turns the button on when not empty.
        Object include = intent.getExtras() == null ? null : intent.getExtras().get(EXTRA_INCLUDE_LIVE_MEDIA);
        // For example, Boolean true gives true, the string "1" gives true, and "" or a missing
        // extra gives false.
        includeLiveMedia = include instanceof Boolean ? (Boolean) include : include != null && !TextUtils.isEmpty(include.toString());
        // The fields are set before super.onCreate so they are already in place when the base
        // class starts its work.
        super.onCreate(savedInstanceState);
    }

    private static String firstOf(String value, String fallback) {
        // Null and "" both count as absent, and the fallback itself may be null.
        return !TextUtils.isEmpty(value) ? value : fallback;
    }

    /**
     * A subclass may swap the layout, but it must still contain media_list, which populateViews
     * uses without a null check; the segment frame is optional.
     */
    protected void setLayoutId() {
        setContentView(R.layout.media_activity);
    }

    @Override
    protected void populateViews() {
        setLayoutId();
        recyclerView = findViewById(R.id.media_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MediaRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        LinearLayout segments = findViewById(R.id.media_filter_button_frame);
        if (includeLiveMedia && segments != null) {
            // There are two segments, each tagged with its string resource id so that onClick can
            // tell them apart; the padding is in pixels.
            for (int label : new int[]{R.string.media_segment_all, R.string.media_segment_live}) {
                TextView segment = new TextView(this);
                segment.setText(label);
                segment.setTag(label);
                segment.setPadding(24, 12, 24, 12);
                segment.setOnClickListener(this);
                segments.addView(segment);
            }
        }
    }

    /**
     * A tap on the live media segment button: the feed or the live feed.
     */
    @Override
    public void onClick(View view) {
        boolean live = Integer.valueOf(R.string.media_segment_live).equals(view.getTag());
        // Tapping the segment already shown does nothing, so no reload is started.
        if (live != isLive) {
            isLive = live;
            reload();
        }
    }

    @Override
    protected String getLoadingUrl() {
        // Live takes precedence and ignores path; otherwise the intent's path is used, then the
        // getLoadingPath resource. With base B, path P and params Q, the URL is B + P + "?" + Q,
        // and without Q it is just B + P.
        String feedPath = isLive ? getString(R.string.LOADING_PATH_MEDIA_LIVE) : !TextUtils.isEmpty(path) ? path : getString(getLoadingPath());
        return BaseConfig.getBaseUrl(getOverrideLeagueString()) + feedPath + (TextUtils.isEmpty(paramString) ? "" : "?" + paramString);
    }

    @Override
    protected int getLoadingPath() {
        // The default feed path, used when the intent gives none; subclasses may override it.
        return R.string.LOADING_PATH_MEDIA;
    }

    @Override
    protected void loadWithNode(Node node) {
        // The list is cleared first so that a reload replaces the old items instead of appending
        // to them.
        items.clear();
        // The groups are joined in feed order, and their boundaries are lost.
        for (List<MediaItem> group : new MediaData(node)) {
            items.addAll(group);
        }
    }

    @Override
    protected void populate() {
        // The adapter takes its own copy of the list.
        adapter.setItems(items);
        super.populate();
    }

    /**
     * Plays a video or audio item in the background player; a photo item opens its gallery; any
     * other item opens its link, in the app for a yc:// link and in the web screen otherwise. The
     * item counts as read.
     */
    public static void playMediaItem(Context context, MediaItem item, String analytics, String leagueParam) {
        // The read key is the id, or groupId when the id is empty; with neither, nothing is
        // marked. An item counts as read even when it has no URL to open.
        String readKey = !TextUtils.isEmpty(item.id) ? item.id : item.groupId;
        if (!TextUtils.isEmpty(readKey)) {
            IsItemReadTask.markItemRead(context, readKey);
        }
        // This check comes before the URL check, so a photo item opens its gallery without needing
        // a URL.
        if (item.type == MediaItem.Type.PHOTOS) {
            context.startActivity(new Intent(context, RedesignPhotoThumbsActivity.class)
                    .putExtra("Photo thumbs activity extra gallery type", PhotoThumbsActivity.GalleryType.MEDIA.name())
                    .putExtra("YinzMenuActivity path param", context.getString(R.string.LOADING_PATH_PHOTOS))
                    .putExtra("YinzMenuActivity id param", item.id)
                    .putExtra("YinzMenuActivity title param", item.title));
            return;
        }
        if (TextUtils.isEmpty(item.url)) {
            return;
        }
        if (item.type == MediaItem.Type.VIDEO || item.type == MediaItem.Type.AUDIO) {
            // The static URL is set before the service is started.
            VideoService.url = item.url;
            context.startService(VideoService.getIntentToStartVideoService(context, item, analytics, 0));
            return;
        }
        YCUrl link = new YCUrl(item.url);
        if (link.isYCLink()) {
            YCUrlResolver.get().resolveUrl(link, context);
        } else {
            Intent web = new Intent(context, WebActivity.class)
                    .putExtra("YinzMenuActivity url param", item.url)
                    .putExtra("YinzMenuActivity title param", item.title);
            context.startActivity(web);
        }
    }
}
