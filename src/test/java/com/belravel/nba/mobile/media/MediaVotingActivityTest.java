/*
 * Walks the media vote screen through picking, submitting and reopening. Exactly ten picks may be
 * sent, fewer than ten brings a prompt for ten, and an eleventh pick is refused. A sent vote is
 * expected to be tallied by the server and remembered when the screen reopens. Providers are set
 * up before each test, and open() waits until twelve vote buttons and the instruction text are
 * showing. Results are read from the screen's texts, its latest alert dialog, and a direct request
 * for the tally.
 */
package com.belravel.nba.mobile.media;

import static com.belravel.nba.mobile.TestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.TestSupport;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nfl.giants.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MediaVotingActivityTest {

    @Before
    public void startProviders() throws Exception {
        TestSupport.startProviders(RuntimeEnvironment.getApplication());
    }

    private MediaVotingActivity open() throws InterruptedException {
        Intent intent = YCUrlResolver.get().resolveUrl(new YCUrl("yc://feature/MEDIA_VOTING?mediaID=m1&feedbackID=f1&path=media/top10&title=Plays"),
                RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH);
        MediaVotingActivity activity = Robolectric.buildActivity(MediaVotingActivity.class, intent).setup().get();
        // Twelve visible vote buttons and a non-empty instruction mean both the candidates and the
        // instructions have arrived. The tall screen lets all twelve be laid out.
        settleUntil(() -> voteButtons(activity).size() == 12 && !text(activity, R.id.instruction_text).isEmpty());
        return activity;
    }

    private static List<View> voteButtons(MediaVotingActivity activity) {
        RecyclerView list = activity.findViewById(R.id.media_list);
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.card_view_media_vote_button);
            // Only visible buttons are kept, so cards with a hidden vote button do not shift the
            // indices pick() taps.
            if (button.getVisibility() == View.VISIBLE) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    private static String text(MediaVotingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the first count buttons in list order. Asking for more than the list holds throws
     * IndexOutOfBoundsException.
     */
    private static void pick(List<View> buttons, int count) {
        for (int i = 0; i < count; i++) {
            buttons.get(i).performClick();
        }
    }

    private static void submit(MediaVotingActivity activity) {
        activity.findViewById(R.id.button_submit).performClick();
    }

    private static String popupTitle() {
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(popup).getTitle().toString();
    }

    /**
     * Fetches the m1 tally directly through the app's shared OkHttp client, apart from the screen.
     */
    private static String poll() throws Exception {
        return OkConnectionFactory.getCachedClient().newCall(new Request.Builder().url("http://127.0.0.1:18080/media/feedback/m1").build())
                .execute().body().string();
    }

    @Test
    public void tenPicksAreVotedRecordedAndRemembered() throws Exception {
        MediaVotingActivity activity = open();
        assertEquals("Pick your top 10 plays of the year.", text(activity, R.id.instruction_text));
        List<View> buttons = voteButtons(activity);
        pick(buttons, 10);
        // The counter joins "Votes:" and the count with a non-breaking space (u00a0).
        assertEquals("Votes:\u00a010 out of 10", text(activity, R.id.counter_text));

        submit(activity);
        // Idling lets the confirmation dialog show before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runOneTask runs only the next main-looper task, so the votes are not yet in and the
        // success text must still be hidden.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("not before the votes are in", View.GONE, activity.findViewById(R.id.success_text).getVisibility());

        settleUntil(() -> activity.findViewById(R.id.success_text).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.success_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_submit).getVisibility());
        // The tally updates asynchronously, so polling continues until t10 shows 0.10. A failed
        // request counts as not yet. settleUntil gives up quietly after its attempts, so the
        // asserts below still decide the result.
        settleUntil(() -> {
            try {
                return poll().contains("<choice>t10</choice><ratio>0.10</ratio>");
            } catch (Exception e) {
                return false;
            }
        });
        String tallied = poll();
        // With ten picks out of ten, each picked item, t1 and t10 among them, has a ratio of 0.10,
        // while the unpicked t11 stays at 0.00.
        assertTrue(tallied, tallied.contains("<choice>t1</choice><ratio>0.10</ratio>"));
        assertTrue(tallied, tallied.contains("<choice>t11</choice><ratio>0.00</ratio>"));

        // Reopening shows the thanks text at once, because the sent vote is remembered.
        MediaVotingActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.success_text).getVisibility());
        assertEquals("Thanks, your votes are in.", text(again, R.id.success_text));
        pick(voteButtons(again), 1);
        assertEquals("a tap after voting does nothing", View.GONE, again.findViewById(R.id.counter_text).getVisibility());
    }

    @Test
    public void fewerThanTenPicksAskForTen() throws Exception {
        MediaVotingActivity activity = open();
        pick(voteButtons(activity), 9);
        submit(activity);
        assertEquals("Pick 10", popupTitle());
    }

    @Test
    public void anEleventhPickIsRefused() throws Exception {
        MediaVotingActivity activity = open();
        // The eleventh tap is refused with a popup, and the counter stays at ten.
        pick(voteButtons(activity), 11);
        assertEquals("That makes 11", popupTitle());
        assertEquals("Votes:\u00a010 out of 10", text(activity, R.id.counter_text));
    }
}
