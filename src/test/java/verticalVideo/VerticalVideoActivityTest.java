/*
 * Opens a two-page video story through the app's own link resolver and drives
 * VerticalVideoActivity on Robolectric. Before each test, the activity is built and the test
 * waits, with the clock advancing, until both pages are known and the first page's video has
 * reported its length. Pages live as fragments tagged by their index. Each page's data holds
 * LiveData for duration and progress that the tests read or set to steer that page's player. Two
 * builds are compared: VerticalVideoActivity_Impl_nfl, which the link resolves to and which loads
 * no page ahead, and VerticalVideoActivity_Impl, which prepares the next page paused.
 */
package verticalVideo;

import static com.belravel.nba.mobile.TestSupport.settleUntil;
import static com.belravel.nba.mobile.TestSupport.settleWithTheClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private VerticalVideoActivity story;

    @Before
    public void openTheStory() throws Exception {
        // DO_NOT_LAUNCH makes the resolver hand back the intent instead of starting it, so the
        // test can check its target and build the activity itself.
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/STORIES?uuid=s1"), app, URLResolver.LaunchType.DO_NOT_LAUNCH);
        assertEquals(VerticalVideoActivity_Impl_nfl.class.getName(), intent.getComponent().getClassName());
        story = Robolectric.buildActivity(VerticalVideoActivity_Impl_nfl.class, intent).setup().get();
        // The page list and the first page's duration are both awaited; the duration is set only
        // once the player has read the media.
        settleWithTheClock(() -> story.getPages().size() == 2 && story.getPages().get(0).getDurationMilis().getValue() != null);
    }

    /**
     * Depth-first search for the first view of the given type, with no text filter.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /**
     * A non-null text is compared with the view's label through a cast to Button, so it only works
     * when type is Button or a subclass of it.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each page's fragment is added under its index as a string tag; null means that page is not
     * loaded.
     */
    private Fragment page(int index) {
        return story.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
    }

    @Test
    public void theFirstPagePlaysItsVideoAndKnowsItsLength() {
        Player player = find(page(0).requireView(), PlayerView.class).getPlayer();
        assertEquals("http://127.0.0.1:18080/video/story-1.wav", player.getCurrentMediaItem().localConfiguration.uri.toString());
        // 2000 ms is the length the player reported for that media, read back through the page's
        // duration LiveData.
        assertEquals(Integer.valueOf(2000), story.getPages().get(0).getDurationMilis().getValue());
        assertNull("this build loads no page ahead", page(1));
    }

    @Test
    public void aProgressResetSeeksBackToTheStart() {
        Player player = find(page(0).requireView(), PlayerView.class).getPlayer();
        player.seekTo(1500);
        // The seek is applied on the main looper, so the looper is idled before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, player.getCurrentPosition());

        // Setting progress to 0 acts as a reset: the page seeks its player to the start at once,
        // since the next assert runs without idling.
        story.getPages().get(0).getProgressMilis().setValue(0);
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void aPageWhoseViewIsMadeAgainPlaysAgain() throws Exception {
        Fragment first = page(0);
        // Detaching and attaching again destroys and recreates the page's view, which then has to
        // bind its player again.
        story.getSupportFragmentManager().beginTransaction().detach(first).commitNow();
        story.getSupportFragmentManager().beginTransaction().attach(first).commitNow();
        Player player = find(first.requireView(), PlayerView.class).getPlayer();
        // Playback restarts after the view returns, so the test waits for playWhenReady before
        // asserting.
        settleWithTheClock(player::getPlayWhenReady);
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void aPageLoadedAheadWaitsPausedAndPlaysWhenShown() throws Exception {
        // The same story intent, but aimed at the build that loads the next page ahead.
        Intent intent = new Intent(story.getIntent()).setClass(app, VerticalVideoActivity_Impl.class);
        VerticalVideoActivity ahead = Robolectric.buildActivity(VerticalVideoActivity_Impl.class, intent).setup().get();
        // Waiting on page 1's duration shows that the page ahead was loaded before it is shown.
        settleWithTheClock(() -> ahead.getPages().size() == 2 && ahead.getPages().get(1).getDurationMilis().getValue() != null);
        Fragment next = ahead.getSupportFragmentManager().findFragmentByTag("1");
        Player player = find(next.requireView(), PlayerView.class).getPlayer();
        // Loaded ahead but not shown, the page's player must not play yet.
        assertFalse(player.getPlayWhenReady());

        ahead.showPage(1);
        // showPage turns playback on at once, without the looper being idled.
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void aWebLinkOpensInTheWebScreenAndAnAppLinkAsItself() throws Exception {
        // The page's ticket button holds a web link, which opens WebActivity with the link under
        // the "YinzMenuActivity url param" extra.
        find(page(0).requireView(), Button.class, "Get tickets").performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://tickets.example/giants", web.getStringExtra("YinzMenuActivity url param"));

        // An app link is resolved to an intent without being started; its title query is decoded,
        // so %20 becomes a space.
        Intent news = story.getIntent("yc://feature/NEWS?title=Training%20camp");
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("Training camp", news.getStringExtra("YinzMenuActivity title param"));
    }

    @Test
    public void aTapMovesOnToTheNextPage() throws Exception {
        story.showPage(1);
        // Waits until the new page's fragment is resumed; this build then holds only the shown
        // page, so page 0 is gone.
        settleUntil(() -> page(1) != null && page(1).isResumed());
        assertNull(page(0));
        // The selected-page LiveData follows showPage, now at index 1.
        assertEquals(Integer.valueOf(1), story.getSelectedPageData().getValue());
    }
}
