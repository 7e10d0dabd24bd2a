/*
 * Binds one MediaItem to a recycled media card and wires the card's clicks. bind() clears any
 * pending image load and shows a type placeholder. It then starts a read-state lookup and picks
 * overlays, the live tag and vote-button state from the item type and app config. Finally it
 * starts the feature image load and sets share visibility. The vote listener and the share
 * listener must be set through their setters before the related clicks fire. The isVotingActivity
 * flag, set in bind(), is shared with setVoteButton() and the share visibility check.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.ui.recycler.ShareButtonClick;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.MediaIconFactory;
import com.belravel.nba.mobile.media.voting.VotingInterfaces;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.giants.R;

import java.text.DateFormat;

/**
 * Card holder whose view fields are filled by ButterKnife.bind in the constructor; fields marked
 * optional may be null if the layout lacks that id.
 */
public class MediaRecyclerViewHolder extends Bindable<MediaItem> implements ShareButtonClick {

    @BindView(R.id.media_card_title)
    TextView titleTextView;
    @BindView(R.id.media_card_date)
    TextView dateTextView;
    @BindView(R.id.media_card_read_overlay)
    View readOverlay;
    @BindView(R.id.media_card_live_active)
    View liveActiveView;
    @BindView(R.id.media_card_live)
    View liveView;
    @BindView(R.id.media_card_image)
    ImageView imageView;
    @BindView(R.id.card_view_media_share_button)
    ImageView shareButton;
    @BindView(R.id.card_view_media_vote_button)
    ImageView voteButton;
    @BindView(R.id.media_card_type_overlay)
    ImageView typeOverlay;

    private View cardView;
    /**
     * Only ever set to true, in bind(), so once a voting context is detected it stays true for
     * every later bind of this holder.
     */
    private boolean isVotingActivity = false;
    /**
     * Passed through to MediaActivity.playMediaItem on card click; null when the one-argument
     * constructor is used.
     */
    private String leagueParam;
    /**
     * Serves both vote callbacks; whichever setter ran last supplies it.
     */
    private VotingInterfaces.VotingButtonAdapterListener listener;
    private View.OnClickListener mShareOnClick;

    MediaRecyclerViewHolder(View view) {
        this(view, null);
    }

    MediaRecyclerViewHolder(View view, String leagueDeepLinkString) {
        super(view);
        ButterKnife.bind(this, view);
        cardView = view;
        leagueParam = leagueDeepLinkString;
    }

    @Override @Optional
    public void bind(final MediaItem item) {

        // Items flagged typeNoMedia leave the card exactly as its previous binding left it.
        if (item.typeNoMedia){
            return;
        }

        final Context context = this.cardView.getContext();

        // The voting context is recognised from the hosting context's simple class name, so any
        // context class whose name contains that text also counts.
        if (context.getClass().getSimpleName().contains("MediaVotingActivity")) {
            this.isVotingActivity = true;
        }

        // A load still running for the card's previous item is cleared, then the generic type icon
        // is set, so the card shows a placeholder until the Glide load further down replaces it.
        Glide.with(context).clear(imageView);
        imageView.setImageBitmap(MediaIconFactory.getGenericBitmap(context, item.type));

        String read_item_key = null;

        // Read state is looked up only for non-live items in apps other than AFL and NFL_NYG; the
        // key prefers id and falls back to groupId, e.g. an empty id with groupId "g7" gives key
        // "g7".
        if (!item.live_event) {
            if (!Config.isAFLApp() && !Config.APP_ID.equalsIgnoreCase("NFL_NYG")) {
                if (!TextUtils.isEmpty(item.id)) {
                    read_item_key = item.id;
                } else if (!TextUtils.isEmpty(item.groupId)) {
                    read_item_key = item.groupId;
                }

                if (read_item_key != null) {
                    new IsItemReadTask(readOverlay, context).execute(read_item_key);
                }
            }

            imageView.setImageBitmap(MediaIconFactory.getGenericBitmap(context, item.type));
        }

        if (Config.isNBADLeagueApp()) {
            // Resizing is queued with post so it runs later on the UI thread, after the current
            // binding work, rather than inside bind().
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.resizeTo16x9(imageView);
                    UiUtils.resizeTo16x9(readOverlay);
                    UiUtils.resizeTo16x9(typeOverlay);
                }
            });
        }

        // Each known type gets its own overlay and runs setVoteButton; the drawable depends on
        // USE_CROPPED_MEDIA_IMAGES, and NEWS shows an overlay only when cropped images are used.
        // Any other type hides the overlay and skips the vote button.
        if (item.type == MediaItem.Type.PHOTOS) {

            typeOverlay.setImageResource(MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES
                    ? R.drawable.item_photo_overlay_state : R.drawable.item_overlay_photo);
            typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_photo));
            typeOverlay.setVisibility(View.VISIBLE);

            setVoteButton(item, voteButton);

        } else if (item.type == MediaItem.Type.VIDEO) {

            typeOverlay.setImageResource(MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES
                    ? R.drawable.item_video_overlay_state : R.drawable.item_overlay_video);
            typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_video));
            typeOverlay.setVisibility(View.VISIBLE);

            setVoteButton(item, voteButton);

        } else if (item.type == MediaItem.Type.NEWS) {

            if (MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES) {
                typeOverlay.setImageResource(R.drawable.item_news_overlay_state);
                typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_news));
                typeOverlay.setVisibility(View.VISIBLE);
            } else {
                typeOverlay.setVisibility(View.GONE);
            }

            setVoteButton(item, voteButton);

        } else if (item.type == MediaItem.Type.AUDIO) {

            typeOverlay.setImageResource(MediaRecyclerViewAdapter.USE_CROPPED_MEDIA_IMAGES
                    ? R.drawable.item_audio_overlay_state : R.drawable.item_overlay_audio);
            typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_audio));
            typeOverlay.setVisibility(View.VISIBLE);

            setVoteButton(item, voteButton);

        } else if (item.type == MediaItem.Type.MULTIPLE) {

            typeOverlay.setImageResource(R.drawable.multimedia_overlay);
            typeOverlay.setContentDescription(context.getString(R.string.acc_card_view_media_type_multi));
            typeOverlay.setVisibility(View.VISIBLE);

            setVoteButton(item, voteButton);

        } else {

            typeOverlay.setVisibility(View.GONE);
        }

        titleTextView.setText(item.title);
        if (item.dateObject != null) {
            // Dates use the MEDIUM style of the device locale's configuration, so the same date
            // renders differently per locale.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().locale);
            dateTextView.setText(dateFormat.format(item.dateObject));
        }


        //Set LIVE tag for all Live Video items
        liveActiveView.setVisibility(View.GONE);
        // Both tags are hidden first so a recycled card drops its old tag; live_now wins over
        // live_event when both are set.
        liveView.setVisibility(View.GONE);
        if (item.live_now) {
            liveActiveView.setVisibility(View.VISIBLE);
        } else if (item.live_event) {
            liveView.setVisibility(View.VISIBLE);
        }

        // A click logs analytics and then shows the read overlay right away, under the same
        // conditions as the read lookup. Only then does it start playback with the league
        // parameter.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //analytics
                AnalyticsManager.registerMediaItemClickEvent(item.getResourceMajor(), item.getResourceMinor(), item.id, null);

                if (!item.live_event && !Config.isAFLApp() && !Config.APP_ID.equalsIgnoreCase("NFL_NYG")) {
                    v.findViewById(R.id.media_card_read_overlay).setVisibility(View.VISIBLE);
                }

                MediaActivity.playMediaItem(context, item, null, leagueParam);
            }
        });

        // Taps call the shared listener directly, so it must be set before the user can tap the
        // vote button.
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onVotingButtonTappedListener(item);
            }
        });

        String itemKey = null;
        // The feature image is loaded only when its URL is non-empty; the read key uses the same
        // id-then-groupId order as above. Glide then replaces the placeholder bitmap set at the
        // top of bind().
        if (!item.featureImageUrl.isEmpty()) {
            if (!TextUtils.isEmpty(item.id)) {
                itemKey = item.id;
            } else if (!TextUtils.isEmpty(item.groupId)) {
                itemKey = item.groupId;
            }

            if (itemKey != null) {
                new IsItemReadTask(readOverlay, context).execute(itemKey);
            }

            Glide.with(context).load(item.featureImageUrl).into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }

        // Share is hidden when the item has no social URL or when the card is in a voting context.
        if (TextUtils.isEmpty(item.getSocial().url) || isVotingActivity) {
            DLog.v("SHARE", "Share button being set to GONE");
            shareButton.setVisibility(View.GONE);
        } else {
            DLog.v("SHARE", "Share button being set to VISIBLE as item.getSocial().url = " + item.getSocial().url);
            shareButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reached through the share button's click binding; it does nothing until
     * addOnShareClickListener has supplied a listener.
     */
    @Optional
    @OnClick(R.id.card_view_media_share_button)
    void onClickShareButton(View v) {
        if (mShareOnClick != null)
            mShareOnClick.onClick(v);
    }

    @Optional @Override
    public void addOnShareClickListener(View.OnClickListener shareOnClick) {
        this.mShareOnClick = shareOnClick;
    }


    /**
     * Acts only in a voting context: it shows this holder's vote button and hands the passed view
     * and item to the listener, which must already be set.
     */
    private void setVoteButton(final MediaItem item, View voteButton){
        if (isVotingActivity) {
            this.voteButton.setVisibility(View.VISIBLE);
            listener.onVotingButtonSetListener(voteButton, item);
        }


    }

    public void setOnVoteButtonTappedListener(VotingInterfaces.VotingButtonAdapterListener automaticButtonsListener){
        this.listener = automaticButtonsListener;
    }

    /**
     * Assigns the same field as setOnVoteButtonTappedListener, so calling both with different
     * listeners keeps only the second.
     */
    public void setOnVoteButtonSetListener(VotingInterfaces.VotingButtonAdapterListener automaticButtonsListener){
        this.listener = automaticButtonsListener;
    }
}
