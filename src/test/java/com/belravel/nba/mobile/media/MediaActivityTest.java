/*
 * Opens the media screens from in-app links and checks their cards as shown: what a tap plays or
 * opens, the overlay naming each kind of media, the share button, a card's picture after
 * rebinding, the live tags, the live filter and voting cards. The tall-screen qualifier lets every
 * card of a feed be laid out as a child of the list at once, so card() can find any of them by
 * title. Lists fill off the main thread, so each one is awaited with settleUntil.
 */
package com.belravel.nba.mobile.media;

import static com.belravel.nba.mobile.TestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.TestSupport;
import com.belravel.nba.mobile.home.recycler.MediaRecyclerViewHolder;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.media.photos.RedesignPhotoThumbsActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.video.VideoService;
import com.belravel.nfl.giants.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MediaActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves the link without launching it, builds the media screen from the intent, and waits
     * only until the first card is laid out.
     */
    private RecyclerView openList(String link) throws InterruptedException {
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl(link), app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.media_list);
        settleUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Searches only the cards currently laid out, by title text. A card not laid out is never
     * found and fails with its title.
     */
    private static View card(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.media_card_title)).getText().toString())) {
                return card;
            }
        }
        throw new AssertionError("no card " + title);
    }

    /**
     * Reads the overlay's content description only while the overlay is visible. Otherwise it
     * returns "none", so a hidden overlay fails the comparison with a readable value.
     */
    private static CharSequence typeOverlay(View card) {
        View overlay = card.findViewById(R.id.media_card_type_overlay);
        return overlay.getVisibility() == View.VISIBLE ? overlay.getContentDescription() : "none";
    }

    @Test
    public void theFeedsCardsPlayOrOpenTheirItemWhenTapped() throws Exception {
        RecyclerView list = openList("yc://feature/MEDIA?title=Videos");
        assertEquals(5, list.getChildCount());

        card(list, "Week 1 highlights").performClick();
        // A video card is expected to start the video service, not an activity, passing the item
        // and setting the service's static url.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VideoService.class.getName(), service.getComponent().getClassName());
        assertEquals("v1", ((MediaItem) service.getSerializableExtra(VideoService.VIDEO_MEDIA_ITEM)).id);
        assertEquals("http://127.0.0.1:18080/video/clip.wav", VideoService.url);

        card(list, "Giants sign a kicker").performClick();
        Intent news = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("Giants sign a kicker", news.getStringExtra("YinzMenuActivity title param"));

        card(list, "Training camp photos").performClick();
        Intent photos = shadowOf(app).getNextStartedActivity();
        // The gallery is built from the intent the photo card started. Its grid fills off the main
        // thread, hence the wait on the adapter count.
        RedesignPhotoThumbsActivity gallery = Robolectric.buildActivity(RedesignPhotoThumbsActivity.class, photos).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.thumbs_recycler_view);
        settleUntil(() -> grid.getAdapter().getItemCount() == 14);
        assertEquals("10 photos of gallery g1 and 4 ad tiles", 14, grid.getAdapter().getItemCount());
    }

    @Test
    public void eachKindOfMediaHasItsOverlayAndTheShareButtonNeedsALink() throws Exception {
        RecyclerView list = openList("yc://feature/MEDIA");
        assertEquals(app.getString(R.string.acc_card_view_media_type_video), typeOverlay(card(list, "Week 1 highlights")));
        assertEquals(app.getString(R.string.acc_card_view_media_type_photo), typeOverlay(card(list, "Training camp photos")));
        assertEquals(app.getString(R.string.acc_card_view_media_type_news), typeOverlay(card(list, "Giants sign a kicker")));
        assertEquals(app.getString(R.string.acc_card_view_media_type_audio), typeOverlay(card(list, "Postgame radio")));
        assertEquals(app.getString(R.string.acc_card_view_media_type_multi), typeOverlay(card(list, "Game day in pictures and video")));

        View shared = card(list, "Week 1 highlights").findViewById(R.id.card_view_media_share_button);
        assertEquals(View.VISIBLE, shared.getVisibility());
        // The news card's share button is gone, while the video card, which has a share link,
        // shows its button.
        assertEquals(View.GONE, card(list, "Giants sign a kicker").findViewById(R.id.card_view_media_share_button).getVisibility());
        shared.performClick();
        // Sharing starts a chooser. The share intent itself sits in the chooser's EXTRA_INTENT,
        // with the title and share link joined by a space.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Week 1 highlights http://127.0.0.1:18080/share/v1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCardBoundAgainShowsItsOwnItemsPicture() throws Exception {
        RecyclerView list = openList("yc://feature/MEDIA");
        View card = card(list, "Giants sign a kicker");
        // The card's holder is rebound twice in a row: first to an item with a picture resource,
        // then to one without. The card must end up showing the second item's news icon, not the
        // first picture arriving late.
        MediaRecyclerViewHolder holder = (MediaRecyclerViewHolder) list.getChildViewHolder(card);
        holder.bind(new MediaItem(NodeFactory.nodeFromBytes(("<Item><Id>n7</Id><Type>NEWS</Type><Title>Venue</Title>"
                + "<ImageUrl>android.resource://com.belravel.nfl.giants/drawable/venue_img</ImageUrl></Item>").getBytes(StandardCharsets.UTF_8))));
        holder.bind(new MediaItem(NodeFactory.nodeFromBytes("<Item><Id>n8</Id><Type>NEWS</Type><Title>No picture</Title></Item>".getBytes(StandardCharsets.UTF_8))));
        Thread.sleep(1000); // time for the first picture to come
        shadowOf(Looper.getMainLooper()).idle();
        ImageView picture = card.findViewById(R.id.media_card_image);
        // A bitmap width of 16 marks the news icon, not the first item's picture.
        assertEquals("the news icon's width", 16, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void liveItemsAreTaggedLiveOrComingUp() throws Exception {
        RecyclerView list = openList("yc://feature/LIVE_MEDIA");
        View liveNow = card(list, "Live: pregame show");
        // An item that is live now shows the active tag and hides the coming-up tag; an upcoming
        // item shows the reverse.
        assertEquals(View.VISIBLE, liveNow.findViewById(R.id.media_card_live_active).getVisibility());
        assertEquals(View.GONE, liveNow.findViewById(R.id.media_card_live).getVisibility());
        View comingUp = card(list, "Coming up: postgame");
        assertEquals(View.GONE, comingUp.findViewById(R.id.media_card_live_active).getVisibility());
        assertEquals(View.VISIBLE, comingUp.findViewById(R.id.media_card_live).getVisibility());
    }

    @Test
    public void theLiveSegmentButtonSwitchesToTheLiveFeed() throws Exception {
        RecyclerView list = openList("yc://feature/MEDIA?includeLiveMedia=true");
        assertEquals(5, list.getChildCount());
        MediaActivity activity = (MediaActivity) list.getContext();
        // The second child of the filter frame is taken to be the LIVE segment; its label is
        // checked before it is tapped.
        View live = ((android.view.ViewGroup) activity.findViewById(R.id.media_filter_button_frame)).getChildAt(1);
        assertEquals("LIVE", ((TextView) live).getText().toString());

        live.performClick();
        // After switching, the list is expected to go from five cards to the live feed's two.
        settleUntil(() -> list.getChildCount() == 2);
        assertTrue(card(list, "Live: pregame show").isShown());
    }

    @Test
    public void votingCardsHaveNoShareButton() throws Exception {
        // The voting screen relies on the manifest's content providers, so they are set up before
        // it opens.
        TestSupport.startProviders(app);
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/MEDIA_VOTING?mediaID=m1&feedbackID=f1&path=media/top10"),
                app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        MediaVotingActivity activity = Robolectric.buildActivity(MediaVotingActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.media_list);
        settleUntil(() -> list.getChildCount() > 0);
        assertEquals(View.GONE, card(list, "Play of the year #1").findViewById(R.id.card_view_media_share_button).getVisibility());
    }
}
