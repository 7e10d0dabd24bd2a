/*
 * Robolectric tests that drive the photo thumbs gallery screen from its launch intent through to
 * its tiles, the slideshow, the web screen and the share flow. Each test builds the activity from
 * intent extras, then waits with settleUntil until the grid has the expected number of tiles. It
 * then reads tiles by adapter position and tells ad tiles from photos by their "Sponsor" content
 * description. Screens opened by a tap are read from the application shadow's queue of started
 * activities, and the share choices from the latest alert dialog. The gallery field is set by open
 * and is read by the share test, so open must run first.
 */
package com.belravel.nba.mobile.media.photos;

import static com.belravel.nba.mobile.TestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.giants.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RedesignPhotoThumbsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the activity built by the most recent call to open, and is replaced each time open
     * runs again.
     */
    private RedesignPhotoThumbsActivity gallery;

    /** Opens a MEDIA gallery as the host would, and waits until its photos and tiles are shown. */
    private RecyclerView open(String galleryId, int tiles) throws InterruptedException {
        Intent intent = new Intent(app, RedesignPhotoThumbsActivity.class)
                .putExtra("Photo thumbs activity extra gallery type", "MEDIA")
                .putExtra("YinzMenuActivity path param", "photos/")
                .putExtra("YinzMenuActivity id param", galleryId)
                .putExtra("YinzMenuActivity title param", "Photos");
        gallery = Robolectric.buildActivity(RedesignPhotoThumbsActivity.class, intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.thumbs_recycler_view);
        // Both counts are awaited because the adapter can report every item before the
        // RecyclerView has laid out child views, and tile needs a bound view holder for each
        // position.
        settleUntil(() -> grid.getAdapter().getItemCount() == tiles && grid.getChildCount() == tiles);
        return grid;
    }

    private static View tile(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, which
        // would make this throw; the wait in open until getChildCount equals the tile count keeps
        // every tile bound.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean isAd(RecyclerView grid, int position) {
        // contentEquals is called on the literal, so the tile's CharSequence description is
        // compared by its characters whatever CharSequence type the view returns.
        return "Sponsor".contentEquals(tile(grid, position).getContentDescription());
    }

    @Test
    public void aGalleryShowsItsPhotosWithTheAdBlockAndOpensTheSlideshowOnATap() throws Exception {
        RecyclerView grid = open("g1", 14);
        for (int position = 0; position < 14; position++) {
            // In gallery g1 the ad block fills positions 4, 5, 8 and 9, so the 14 tiles are 10
            // photos and 4 ad tiles.
            boolean adTile = position == 4 || position == 5 || position == 8 || position == 9;
            assertEquals("tile " + position, adTile, isAd(grid, position));
        }

        // Tile 6 comes after the two ad tiles at 4 and 5, so it is photo 6 − 2 = 4, and 4 is the
        // start index the slideshow must receive.
        tile(grid, 6).performClick();
        Intent slideshow = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoSlideshowActivity.class.getName(), slideshow.getComponent().getClassName());
        assertEquals(4, slideshow.getIntExtra("phto slidehow activity extra start index", -1));

        PhotoSlideshowActivity shown = Robolectric.buildActivity(PhotoSlideshowActivity.class, slideshow).setup().get();
        ViewPager2 pager = shown.findViewById(R.id.slideshow_pager);
        // The slideshow pages only the 10 photos, with the ad tiles left out, and opens on photo
        // 4.
        assertEquals(10, pager.getAdapter().getItemCount());
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void anAdRowTakesTheFirstRowAndItsHttpLinkOpensTheWebScreen() throws Exception {
        RecyclerView grid = open("g1", 14);
        // Position 4 is g1's first ad tile; its link is an http URL, so the tap opens the in-app
        // web screen with that URL as an extra.
        tile(grid, 4).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/sponsor.html", web.getStringExtra("YinzMenuActivity url param"));

        // Gallery g2 has 9 tiles: ads take positions 0 to 3 and the 5 photos follow. This call
        // also replaces the gallery field.
        RecyclerView row = open("g2", 9);
        for (int position = 0; position < 9; position++) {
            assertEquals("tile " + position, position < 4, isAd(row, position));
        }
    }

    @Test
    public void aGalleryOpenedByItsPathAloneLoadsThatPath() throws Exception {
        // Only the path extra is set, with the gallery id already part of the path, and there are
        // no type, id or title extras.
        Intent intent = new Intent(app, RedesignPhotoThumbsActivity.class).putExtra("YinzMenuActivity path param", "photos/g3");
        RecyclerView grid = Robolectric.buildActivity(RedesignPhotoThumbsActivity.class, intent).setup().get().findViewById(R.id.thumbs_recycler_view);
        // Only the adapter count is awaited because this test never reads tile views.
        settleUntil(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void aGalleryWithTooFewPhotosGetsNoAd() throws Exception {
        // Gallery g3 has only 3 photos, which is too few for the ad block, so no tile carries the
        // Sponsor description.
        RecyclerView grid = open("g3", 3);
        for (int position = 0; position < 3; position++) {
            assertFalse(isAd(grid, position));
        }
    }

    @Test
    public void sharingByEmailOrTextCarriesTheGallerysLink() throws Exception {
        open("g3", 3);
        // The share button sits in the action bar's custom view rather than in the grid, and its
        // accessibility label must be the share string.
        View share = gallery.getSupportActionBar().getCustomView().findViewById(R.id.view_button_titlebar_icon);
        assertEquals(gallery.getString(R.string.acc_titlebar_button_share), share.getContentDescription());

        share.performClick();
        // Item 1 of the share dialog is email; the started intent wraps the email intent as
        // EXTRA_INTENT, as a chooser intent does.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The email text is a short text and the gallery's share link, joined by one space.
        assertEquals("Locker room http://127.0.0.1:18080/share/g3", email.getStringExtra(Intent.EXTRA_TEXT));

        share.performClick();
        // Item 2 is text message, which starts an sms: intent directly; its body only has to end
        // with the same share link.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent text = shadowOf(app).getNextStartedActivity();
        assertEquals("sms:", text.getDataString());
        assertTrue(text.getStringExtra("sms_body").endsWith("http://127.0.0.1:18080/share/g3"));
    }
}
