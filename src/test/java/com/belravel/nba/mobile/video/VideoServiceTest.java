/*
 * Drives the video playback service under Robolectric. Each test sets the static source url and
 * starts the service with an intent built for a clip. It then talks to the service over the RxBus
 * with play, pause, duration and position events, or through its notification and the radio's
 * start event. The service keeps its player and playing flag in static fields, so the tests read
 * them directly, and the teardown destroys every started service and clears the player. The last
 * test drives the noisy-audio receiver on its own.
 */
package com.belravel.nba.mobile.video;

import static com.belravel.nba.mobile.TestSupport.settleWithTheClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import androidx.media3.common.Player;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.radio.events.RadioServiceStartEvent;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionRequestEvent;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionSentEvent;
import com.belravel.nba.mobile.video.events.VideoServiceDurationRequestEvent;
import com.belravel.nba.mobile.video.events.VideoServiceDurationSentEvent;
import com.belravel.nba.mobile.video.events.VideoServicePauseEvent;
import com.belravel.nba.mobile.video.events.VideoServicePlayEvent;
import com.belravel.nba.mobile.video.videoService.BecomingNoisyReciever;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class VideoServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every controller made by start() lands here so the teardown can destroy it, including ones
     * that already stopped themselves.
     */
    private final List<ServiceController<VideoService>> services = new ArrayList<>();

    /** The player outlives the app (it is static), so each test's service lets it go. */
    @After
    public void destroyTheServices() {
        // Destroying first and then idling the main looper lets any work the destruction posted
        // run before the static player is cleared, so the next test begins with no player left
        // over.
        for (ServiceController<VideoService> service : services) {
            service.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        VideoService.player = null;
    }

    private ServiceController<VideoService> start(Intent intent) {
        // Runs creation and a single start request (flags 0, start id 1); the stop checks read the
        // shadow of this same service.
        ServiceController<VideoService> service = Robolectric.buildService(VideoService.class, intent).create().startCommand(0, 1);
        services.add(service);
        return service;
    }

    private static MediaItem clip() {
        // The clip's title is what the paused notification is expected to show after its "Paused:
        // " prefix.
        return new MediaItem(NodeFactory.nodeFromBytes(("<Item><Id>v1</Id><Type>VIDEO</Type><Title>Week 1 highlights</Title>"
                + "<Url>http://127.0.0.1:18080/video/clip.wav</Url></Item>").getBytes(StandardCharsets.UTF_8)));
    }

    private ServiceController<VideoService> play(String url) throws InterruptedException {
        // The url is static and checked by the service when it starts, so it has to be set before
        // the intent is delivered; the start offset here is 0.
        VideoService.url = url;
        ServiceController<VideoService> service = start(VideoService.getIntentToStartVideoService(app, clip(), "media", 0));
        settleWithTheClock(() -> VideoService.PLAYING);
        return service;
    }

    private boolean stopped(ServiceController<VideoService> service) {
        return shadowOf(service.get()).isStoppedBySelf();
    }

    @Test
    public void aStartedClipPlaysAndReportsWhereItIs() throws Exception {
        ServiceController<VideoService> service = play("http://127.0.0.1:18080/video/clip.wav");
        assertTrue(VideoService.PLAYING);

        List<Object> answers = new ArrayList<>();
        // Both listeners are registered before the requests are posted, and the assertions below
        // expect the duration answer first and the position second, the order the requests are
        // posted in.
        RxBus.getInstance().register(VideoServiceDurationSentEvent.class, answers::add);
        RxBus.getInstance().register(VideoServiceCurrentPositionSentEvent.class, answers::add);
        RxBus.getInstance().post(new VideoServiceDurationRequestEvent());
        RxBus.getInstance().post(new VideoServiceCurrentPositionRequestEvent());
        shadowOf(Looper.getMainLooper()).idle();

        // The clip is expected to last 2000 ms, and because it is still playing its position must
        // be below that.
        assertEquals(2000, ((VideoServiceDurationSentEvent) answers.get(0)).duration);
        assertTrue(((VideoServiceCurrentPositionSentEvent) answers.get(1)).position < 2000);
    }

    @Test
    public void pauseAndPlayEventsActOnThePlayer() throws Exception {
        play("http://127.0.0.1:18080/video/clip.wav");
        RxBus.getInstance().post(new VideoServicePauseEvent());
        // There is no looper idle between the post and this check, so the pause is expected to
        // reach the player during the post itself.
        assertFalse(VideoService.player.getPlayWhenReady());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals("Paused: Week 1 highlights", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // The play event carries a position in ms, so after idling the player must be playing from
        // at least 1500.
        RxBus.getInstance().post(new VideoServicePlayEvent(1500));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoService.player.getPlayWhenReady());
        assertTrue(VideoService.player.getCurrentPosition() >= 1500);
    }

    @Test
    public void aClipResumesAtItsOffsetOnceAndAnEarlierSeekStays() throws Exception {
        VideoService.url = "http://127.0.0.1:18080/video/clip.wav";
        start(VideoService.getIntentToStartVideoService(app, clip(), "media", 1500));
        // Starting with an offset of 1500 means waiting for both the playing flag and the seek to
        // that offset.
        settleWithTheClock(() -> VideoService.PLAYING && VideoService.player.getCurrentPosition() >= 1500);
        assertTrue(VideoService.player.getCurrentPosition() >= 1500);

        shadowOf(Looper.getMainLooper()).idle(); // the player tells of its seek to the offset
        // Only seek discontinuities are collected, and the listener is added after the offset
        // seek. A list of exactly [500] therefore shows that the play event seeked once and that
        // the 1500 offset was not applied again.
        List<Long> seeks = new ArrayList<>();
        VideoService.player.addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    seeks.add(newPosition.positionMs);
                }
            }
        });
        RxBus.getInstance().post(new VideoServicePlayEvent(500));
        settleWithTheClock(() -> VideoService.player.getPlaybackState() == Player.STATE_READY && !seeks.isEmpty());
        assertEquals("the player seeks back once and stays there", List.of(500L), seeks);
    }

    @Test
    public void theStopActionOrTheRadioStopsIt() throws Exception {
        ServiceController<VideoService> service = play("http://127.0.0.1:18080/video/clip.wav");
        // A radio starting is expected to make the video service stop itself.
        RxBus.getInstance().post(new RadioServiceStartEvent());
        assertTrue(stopped(service));

        // The first action of the last foreground notification holds a PendingIntent; its saved
        // intent, delivered as a new start command, must stop the service too.
        Intent stop = shadowOf(shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent();
        ServiceController<VideoService> stopping = start(stop);
        assertTrue(stopped(stopping));
    }

    @Test
    public void withoutAUrlItStopsAtOnce() {
        // With no url the service stops itself during its first start request, with no clock
        // settling needed.
        VideoService.url = null;
        ServiceController<VideoService> service = start(VideoService.getIntentToStartVideoService(app, clip(), "media", 0));
        assertTrue(stopped(service));
    }

    @Test
    public void noisyAudioOrLostFocusStopsPlayback() {
        int[] stops = {0};
        // The receiver takes a Kotlin function returning Unit, so the Java lambda has to return
        // Unit.INSTANCE; the one-element array lets the lambda count calls.
        BecomingNoisyReciever receiver = new BecomingNoisyReciever(app, () -> {
            stops[0]++;
            return Unit.INSTANCE;
        });
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stops[0]);

        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // The receiver is expected to have requested audio focus, so the last focus request's
        // listener is the receiver's; a permanent loss counts as the second stop.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(2, stops[0]);
        receiver.unregisterReciever();
    }
}
