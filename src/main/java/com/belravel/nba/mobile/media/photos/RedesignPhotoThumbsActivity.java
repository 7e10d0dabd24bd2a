/*
 * Shows a photo gallery as a four-column thumbnail grid, can splice a sponsored tile ad into it,
 * and opens a full-screen slideshow when a photo is tapped. onCreate reads the gallery parameters
 * from the launching intent, and the inherited loading flow builds the request from getLoadingPath
 * and getLoadingId. loadWithNode parses the response into data, and populate pushes it into the
 * adapter. The ad arrives separately through a subscription started in onResume, and either
 * arrival order ends with the ad inserted once and the grid refreshed. The Shareable methods share
 * the gallery's social text and link by Facebook, email or SMS.
 */
package com.belravel.nba.mobile.media.photos;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.social.twitter.Shareable;
import com.belravel.common.android.util.NamedValue;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.analytics.AdobeAnalyticsUtil;
import com.belravel.nba.mobile.media.photos.adapter.PhotoThumbsAdapter;
import com.belravel.nba.mobile.media.photos.data.Photo;
import com.belravel.nba.mobile.media.photos.data.PhotoData;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobile.media.photos.slideshow.SlideshowPhoto;
import com.belravel.nba.mobile.rewards.LoyaltyManager;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.giants.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RedesignPhotoThumbsActivity extends LoadingActivity implements AdobeManager.LoadingAdobeTracker, Shareable {
    private RecyclerView photoRecyclerView;

    /**
     * Only request code handled in onActivityResult; a matching successful result is counted as a
     * tweet share.
     */
    private final static int TWEET_COMPOSER_REQUEST_CODE = 100;

    private String path, galleryId, date, playerId;
    private PhotoThumbsAdapter adapter;
    private PhotoData data;

    /**
     * Chooses the loading path, the loading id and the analytics keys, so it must be set in
     * onCreate before any of those are asked for.
     */
    private PhotoThumbsActivity.GalleryType type;

    /**
     * Grid click handler given to the adapter; it maps the tapped view back to its index in data,
     * which may include inserted ad tiles.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = photoRecyclerView.getChildLayoutPosition(view);

            // case where view at (position) is ad
            if (data.get(position) != null && data.get(position).isAd) {
                // The ad click is recorded even when no clickthrough URL is set, in which case
                // nothing is opened.
                AnalyticsManager.registerGalleryTileAdClickEvent(RedesignPhotoThumbsActivity.this.getAnalyticsMajorString(), getAnalyticsMinorString(), data.get(position).id, null);
                if (!TextUtils.isEmpty(galleryTileAd.clickthrough_url)) {
                    Intent intent;
                    // http(s) links open in the in-app WebActivity; any other scheme is handed to
                    // the app's URL resolver, which only builds the intent here and does not
                    // launch it itself.
                    if (galleryTileAd.clickthrough_url.startsWith("http")) {
                        intent = new Intent(RedesignPhotoThumbsActivity.this, WebActivity.class);
                        intent.putExtra("YinzMenuActivity url param", galleryTileAd.clickthrough_url);
                    } else {
                        intent = YCUrlResolver.get().intentForUrl(galleryTileAd.clickthrough_url, RedesignPhotoThumbsActivity.this, URLResolver.LaunchType.DO_NOT_LAUNCH);
                    }
                    RedesignPhotoThumbsActivity.this.startActivity(intent);
                }
                return;
            }

            // compute list of all non ad photos only for slideshow & account for starting offset for slideshow
            List<SlideshowPhoto> slideshowPhotos = new ArrayList<>();
            // Example: ads at indexes 4, 5, 8 and 9 and a tap on index 10 give numAdsBefore 4 and
            // slideshow index 6, which matches the six photos at indexes 0–3, 6 and 7.
            int numAdsBefore = 0;
            for (int i = 0; i < data.size(); i++) {
                if (!data.get(i).isAd) {
                    slideshowPhotos.add(new SlideshowPhoto(data.get(i)));
                } else if (i < position) {
                    numAdsBefore++;
                }
            }
            // this image's slideshow index is its gallery index minus the ads placed before it
            position -= numAdsBefore;

            // when clicking on an item, launch slide show
            try {
                // The whole list is written to a private file, and only its name travels in the
                // intent. If writing fails, the error is only printed and the slideshow still
                // opens.
                FileOutputStream fos = openFileOutput("slideshowPhotos", Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(slideshowPhotos);
                oos.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(RedesignPhotoThumbsActivity.this, PhotoSlideshowActivity.class);
            intent.putExtra("YinzMenuActivity title param", data.title);
            intent.putExtra("photos file", "slideshowPhotos");
            intent.putExtra("phto slidehow activity extra start index", position);
            intent.putExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID, getIntent().getStringExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID));
            // Passes an empty string rather than null when no date was supplied, while player and
            // gallery ids are simply left out when null.
            intent.putExtra("photo slideshow activity extra date", (date != null) ? date: "");
            if (playerId != null) {
                intent.putExtra("photo slideshow activity extra player id", playerId);
            }

            if (galleryId != null) {
                intent.putExtra("YinzMenuActivity id param", galleryId);
            }

            intent.putExtra("photo slideshow activity extra slideshow type", type.toString());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //set up parameters
        Intent intent = getIntent();
        // Each parameter is read only if present, so any value already held by the field is kept
        // when the extra is missing.
        if (intent.hasExtra("YinzMenuActivity title param"))
            mTitle = intent.getStringExtra("YinzMenuActivity title param");
        if (intent.hasExtra("YinzMenuActivity major res param"))
            analyticsMajorRes = intent.getStringExtra("YinzMenuActivity major res param");
        if (intent.hasExtra("YinzMenuActivity minor res param"))
            analyticsMinorRes = intent.getStringExtra("YinzMenuActivity minor res param");
        if (intent.hasExtra("YinzMenuActivity path param"))
            path = intent.getStringExtra("YinzMenuActivity path param");
        if (intent.hasExtra("YinzMenuActivity id param"))
            id = intent.getStringExtra("YinzMenuActivity id param");
        if (intent.hasExtra("YinzMenuActivity url param"))
            url = intent.getStringExtra("YinzMenuActivity url param");

        // Copies the inherited id so galleryId keeps the gallery id for getLoadingId, analytics
        // and the slideshow intent.
        galleryId = id;
        date = intent.getStringExtra("Photo thumbs activity extra date");
        playerId = intent.getStringExtra("Photo thumbs activity extra player id");
        type = PhotoThumbsActivity.GalleryType.fromString(intent.getStringExtra("Photo thumbs activity extra gallery type"));

        // The adapter is created before super.onCreate because populateViews attaches it to the
        // grid, so it must exist whenever the base class sets up the views.
        adapter = new PhotoThumbsAdapter(onClickListener, getAnalyticsMajorString(), getAnalyticsMinorString());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribes again on every resume, with the fetch on a new thread and the result
        // delivered on the main thread. If data is already loaded, the ad is inserted and the grid
        // redrawn now; otherwise loadWithNode inserts it when the data arrives.
        subscriptions.add(AdService.getGalleryTileAdObservable(getAnalyticsMajorString(), getAnalyticsMinorString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AdsData.Ad>() {
                    @Override
                    public void call(AdsData.Ad ad) {
                        galleryTileAd = ad;
                        if (data != null) {
                            addTileAdToData();
                            populate();
                        }
                    }
                })
        );
    }

    @Override
    protected void onPause() {
        // Resets the analytics manager's gallery tile ad state on each pause, before the base
        // class pauses.
        AnalyticsManager.resetGalleryTileAds();
        super.onPause();
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.photo_thumbs_redesign_activity);
        photoRecyclerView = findViewById(R.id.thumbs_recycler_view);
        if (photoRecyclerView != null) {
            // The tile ad insertion multiplies rows by 4, so changing the column count would move
            // ads out of their row alignment.
            int columns = 4;
            photoRecyclerView.setLayoutManager(new GridLayoutManager(this, columns));
            photoRecyclerView.setAdapter(adapter);
            photoRecyclerView.setHasFixedSize(true);
        }
    }

    @Override
    protected String getLoadingUrl() {
        if (!TextUtils.isEmpty(path)) {
            // For INSTAGRAM the id part is a query string, for example "?teamId=" followed by the
            // gallery id; with no id, the path is loaded as it is.
            return loadingUrlFor(path);
        } else {
            return null;
        }
    }

    @Override
    protected int getLoadingPath() {
        // PLAYER and INSTAGRAM have their own loading paths; every other gallery type uses the
        // general photos path.
        switch (type) {
            case PLAYER:
                return R.string.LOADING_PATH_PLAYER_PHOTOS;
            case INSTAGRAM:
                return R.string.LOADING_PATH_INSTAGRAM;
            default:
                return R.string.LOADING_PATH_PHOTOS;
        }
    }

    @Override
    protected String getLoadingId() {
        // PLAYER loads by player id and MEDIA by gallery id. Any other type that is not INSTAGRAM
        // gets null, so only the path is used.
        switch (type) {
            case PLAYER:
                return playerId;
            case MEDIA:
                return galleryId;
            case INSTAGRAM:
                return galleryId != null ? "?teamId=" + galleryId : null;
            default:
                return null;
        }
    }

    @Override
    protected void loadWithNode(Node node) {
        // Replaces any earlier data, so a reload starts without ad tiles; the ad is spliced in
        // here only if the subscription has already delivered it.
        data = new PhotoData(node);
        if (galleryTileAd != null) {
            addTileAdToData();
        }
    }

    @Override
    protected void populate() {
        // A full refresh is used because ad insertion can shift every later index.
        adapter.updateData(data);
        adapter.notifyDataSetChanged();

        addShareButton(data);
        super.populate();

        // report page load event to adobe analytics after load is complete
        if (AdobeManager.ADOBE_ENABLED)
        {
            // Signals Adobe only after super.populate, so the extra vars read data that is already
            // loaded.
            super.loadedAdobeExtraVarsReady();
        }
    }

    private void addShareButton(PhotoData data)
    {
        // The share button is added only when the gallery has social data, which the share methods
        // then read through data.social.
        if (data != null && data.social != null) {
            titlebar.setRightIconButton(R.drawable.icon_share,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Popup.sharePopup(RedesignPhotoThumbsActivity.this, RedesignPhotoThumbsActivity.this);
                        }
                    }, BaseConfig.RESOURCE_VERSION)
                    .findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_share));
        }
    }

    @Override
    public void shareOnFacebook() {
        String action = getResources().getString(R.string.analytics_event_minor_facebook_submit);
        AnalyticsManager.registerEvent(this.getAnalyticsMajorString(), getAnalyticsMinorString(), action);
        // Records the analytics event first, then opens the dialog only if the Facebook SDK
        // reports that a link share can be shown.
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent shareContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(data.social.url))
                    .build();
            shareDialog.show(shareContent);
        }
    }

    @Override
    public void systemShare()
    {
        // The generic share goes straight to the SMS composer.
        shareInTextMessage();
    }

    @Override
    public void shareInEmail()
    {
        String action = getResources().getString(R.string.analytics_event_minor_facebook_submit);
        AnalyticsManager.registerEvent(this.getAnalyticsMajorString(), getAnalyticsMinorString(), action);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.news_email_share_subject));
        // The body is the social text, a space, then the link, the same format used for SMS.
        emailIntent.putExtra(Intent.EXTRA_TEXT, data.social.text + " " + data.social.url);
        startActivity(Intent.createChooser(emailIntent, "Send email via"));
    }

    @Override
    public void shareInTextMessage()
    {
        String action = getResources().getString(R.string.analytics_event_minor_facebook_submit);
        AnalyticsManager.registerEvent(this.getAnalyticsMajorString(), getAnalyticsMinorString(), action);
        Intent composeIntent = new Intent(Intent.ACTION_SENDTO);
        // The bare sms: scheme with ACTION_SENDTO opens a messaging app with no recipient filled
        // in.
        composeIntent.setData(Uri.parse("sms:"));
        composeIntent.putExtra("sms_body", data.social.text + " " + data.social.url);
        startActivity(composeIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for any other request code are ignored, and a cancelled tweet records nothing.
        if (requestCode == TWEET_COMPOSER_REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                AnalyticsManager.registerEvent(this.getAnalyticsMajorString(), getAnalyticsMinorString(), getResources().getString(R.string.analytics_event_minor_tweet_submit));
                // A confirmed tweet is reported to the loyalty system twice, once as a tweet and
                // once as a content share.
                LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.TWEET));
                LoyaltyManager.reportAction(this, new LoyaltyManager.UserAction(LoyaltyManager.UserActionType.SHARE_CONTENT));
            }
        }
    }

    @Override
    protected int getAnalyticsMajorResource()
    {
        return type == PhotoThumbsActivity.GalleryType.PLAYER ? R.string.analytics_res_major_player_photo_thumbs : R.string.analytics_res_major_photo_thumbs;
    }

    @Override
    public String getAnalyticsMinorString()
    {
        // Player galleries are keyed by player id and all others by gallery id, which may be null
        // if no id extra was passed.
        return type == PhotoThumbsActivity.GalleryType.PLAYER ? playerId : galleryId;
    }

    /**
     * Last ad delivered by the subscription, or null until the first one arrives; the click
     * handler reads its clickthrough URL for any ad tile.
     */
    private AdsData.Ad galleryTileAd;
    /**
     * inserts the tile ad images as ad Photo objects into (data) starting at row (start_row),
     * either as a 2x2 block (needs at least 8 photos) or as a 4x1 row (needs at least 4 photos);
     * done only once
     */
    private void addTileAdToData() {
        // onResume may deliver the ad again, so without this guard each resume would insert
        // another copy of the tiles.
        if (addedTileAds) {
            return;
        }
        // Example for start_row 1: images 0 and 1 go to indexes 4 and 5, and images 2 and 3 then
        // go to 8 and 9. With four columns that is the first two cells of rows 1 and 2.
        if ("2x2".equals(galleryTileAd.configuration) && data.size() >= 8) {
            List<Photo> adPhotos = new ArrayList<>(4);
            int index = 0;
            for (String url: galleryTileAd.images) {
                adPhotos.add(new Photo(url, galleryTileAd.clickthrough_url, galleryTileAd.id, index));
                index++;
            }
            // The second insert uses the list as it is after the first insert, which is what keeps
            // the block aligned under the first pair.
            data.addAll(galleryTileAd.start_row * 4, adPhotos.subList(0, 2));
            data.addAll((galleryTileAd.start_row + 1) * 4, adPhotos.subList(2, 4));
        } else if ("4x1".equals(galleryTileAd.configuration) && data.size() >= 4) {
            // Example for start_row 2: the images are inserted from index 8, filling row 2 and
            // pushing the photos that were there down one row.
            int index = galleryTileAd.start_row * 4;
            List<Photo> adPhotos = new ArrayList<>(4);
            int imageIndex = 0;
            for (String url: galleryTileAd.images) {
                adPhotos.add(new Photo(url, galleryTileAd.clickthrough_url, galleryTileAd.id, imageIndex));
                imageIndex++;
            }
            data.addAll(index, adPhotos);
        } else {
            // An unknown configuration or too few photos leaves the flag unset, so a later data
            // load or ad delivery can try again.
            return;
        }
        addedTileAds = true;
    }
    /**
     * Set once ads are actually inserted; it is not cleared when loadWithNode builds new data.
     */
    private boolean addedTileAds;

    @Override
    public HashMap<String, String> getLoadedAdobeExtraVars() {
        HashMap<String, String> extraVars = new HashMap<>();
        // Returns an empty map until the gallery has loaded.
        if (data != null) {
            extraVars.put("photoGallery", data.title);
            // The gallery id reported here is the analytics id from the launching intent, not
            // galleryId.
            extraVars.put("galleryId", getIntent().getStringExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID));
        }
        return extraVars;
    }

    @Override
    protected String getAdobePageDetail() {
        return data.title;
    }

    @Override
    public Object getAnalyticsExtraDataObject()
    {
        // Before the gallery loads, a fixed label stands in for the title.
        String extraDataPageDetailMinor = data != null ? data.title : "PHOTO GALLERY";
        return new NamedValue(getAnalyticsMinorString(), extraDataPageDetailMinor);
    }

    @Override
    public boolean shouldAutoupdate() {
        // The gallery is loaded once and not refreshed automatically.
        return false;
    }
}
