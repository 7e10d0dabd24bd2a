/*
 * Runs video playback as a foreground Android service around a media3 ExoPlayer, driven both by
 * start intents and by events on the shared RxBus. onStartCommand posts the foreground
 * notification, reads the media item, analytics string and resume position from the intent, then
 * either stops on the notification's stop action or calls startPlayer. startPlayer builds the
 * player with a listener that routes ready, ended and error states into the MediaPlayer-style
 * callbacks, and loadVideo probes the URL's Content-Type off the main thread before preparing the
 * player on it. The player, the url, the stream name and the status flags are static, so they are
 * shared by every instance and open to outside code, and killPlayer resets them.
 */
package com.belravel.nba.mobile.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;

import com.unity3d.player.R;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.radio.events.RadioServiceStartEvent;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionRequestEvent;
import com.belravel.nba.mobile.video.events.VideoServiceCurrentPositionSentEvent;
import com.belravel.nba.mobile.video.events.VideoServiceDurationRequestEvent;
import com.belravel.nba.mobile.video.events.VideoServiceDurationSentEvent;
import com.belravel.nba.mobile.video.events.VideoServicePauseEvent;
import com.belravel.nba.mobile.video.events.VideoServicePlayEvent;
import com.belravel.nba.mobile.video.videoService.BecomingNoisyReciever;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Subscription;
import rx.functions.Action1;

/**
 * In the shown code onPrepared, onCompletion and onError are invoked from the ExoPlayer listener
 * with a null MediaPlayer, so these callbacks must not rely on their MediaPlayer argument.
 */
public class VideoService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = "VideoService";

    /**
     * Request codes for the two notification PendingIntents, and the channel id that
     * createVideoNotificationChannel registers and createNotification posts to.
     */
    private static final int REQ_CODE_PI_HOME             = 64;
    private static final int REQ_CODE_PI_VIDEO_SERVICE    = 65;
    private static final String VIDEO_CHANNEL_ID          = "66";

    /**
     * The intent extra key for the media item to start
     */
    public static String VIDEO_MEDIA_ITEM = "VideoService media item";

    /**
     * The intent extra key for the analytics major string
     */
    public static String VIDEO_ANALYTICS_MAJOR = "VideoService analytics major";

    /**
     * The key for the analytics minor string
     */
    public static String VIDEO_ANALYTICS_MINOR = "VideoService analytics minor";


    /**
     * Intent extra key for the resume offset in milliseconds; onStartCommand reads it with a
     * default of 0.
     */
    public static String VIDEO_POSITION = "VideoService video position";

    /**
     * The media item to play
     */
    private MediaItem item;

    /**
     * Wall-clock milliseconds when startPlayer began loading; onBufferingUpdate logs the time
     * elapsed since then.
     */
    private long start;

    /**
     * Set true by startPlayer once loading starts and cleared at the ready state, on error, on
     * completion and in killPlayer.
     */
    public static boolean BUFFERING;

    public static boolean PLAYING;

    /**
     * Set in startPlayer only after the url check passes, and cleared only in onDestroy.
     */
    public static boolean RUNNING;

    /**
     * Static resource ids for the notification's small icon and Stop action; they must be assigned
     * before the service builds its first notification.
     */
    public static int APP_ICON_ID;

    public static int STOP_ICON_ID;

    /**
     * Analytics major string
     */
    private String analyticsMajorString;

    /**
     * A single player shared through this static field; startPlayer releases any existing one
     * before building a new one.
     */
    protected static ExoPlayer player;

    /**
     * Nulled by killPlayer and filled from the item title by createNotificationTitle when empty.
     */
    public static volatile String streamName;

    private final String VIDEO_PLAYING = "Now Playing";
    private final String VIDEO_PAUSED = "Paused";

    private static boolean pausedForCall;

    /**
     * Created per startPlayer call and unregistered then nulled by killPlayer, so at most one
     * receiver is registered.
     */
    private static BecomingNoisyReciever becomingNoisyReciever;

    private Subscription radioStartSubscription;
    private Subscription playSubscription;
    private Subscription pauseSubscription;
    private Subscription positionRequestSubscription;
    private Subscription durationRequestSubscription;

    /**
     * Resume offset taken from the start intent; zeroed after the first ready state so later ready
     * states do not seek again.
     */
    private int position;

    /**
     * Not carried by the start intent: it must be set on this static field before the service
     * starts, or startPlayer stops the service.
     */
    public static String url;

    /**
     * Action carried by the notification's Stop button; onStartCommand checks for it.
     */
    private final static String ACTION_STOP_SERVICE = "com.belravel.nba.video.STOP";
    private static final int NOTIFICATION_ID = 63;

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The five subscriptions are kept in fields so onDestroy can unsubscribe each of them.
        super.onCreate();

        // stop VideoService if RadioService is starting
        radioStartSubscription = RxBus.getInstance().register(RadioServiceStartEvent.class, new Action1<RadioServiceStartEvent>() {
            @Override
            public void call(RadioServiceStartEvent radioServiceStartEvent) {
                stopSelf();
            }
        });
        // Player calls are posted to the main thread, where startPlayer built the player;
        // ExoPlayer must be used from the thread it was created on.
        playSubscription = RxBus.getInstance().register(VideoServicePlayEvent.class, new Action1<VideoServicePlayEvent>() {
            @Override
            public void call(VideoServicePlayEvent event) {
                runOnUIThread(() -> {
                    if (player != null) {
                        player.setPlayWhenReady(true);
                        player.seekTo(event.currentPosition);
                        updateNotification(VIDEO_PLAYING);
                    }
                });
            }
        });
        // Recreates the channel before reposting the notification with the paused title; creating
        // a channel whose id already exists does not duplicate it.
        pauseSubscription = RxBus.getInstance().register(VideoServicePauseEvent.class, new Action1<VideoServicePauseEvent>() {
            @Override
            public void call(VideoServicePauseEvent videoServicePauseEvent) {

                if (player != null) {
                    player.setPlayWhenReady(false);
                    createVideoNotificationChannel();
                    updateNotification(VIDEO_PAUSED);
                }
            }
        });
        // Answers with another bus event rather than a return value; the long position in
        // milliseconds is cast to int.
        positionRequestSubscription = RxBus.getInstance().register(VideoServiceCurrentPositionRequestEvent.class, new Action1<VideoServiceCurrentPositionRequestEvent>() {
            @Override
            public void call(VideoServiceCurrentPositionRequestEvent videoServiceCurrentPositionRequestEvent) {
                if (player != null) {
                    runOnUIThread(()->{
                        RxBus.getInstance().post(new VideoServiceCurrentPositionSentEvent((int) player.getCurrentPosition()));
                    });
                }
            }
        });
        // Same request and reply pattern as the position request, with the duration cast to int.
        durationRequestSubscription = RxBus.getInstance().register(VideoServiceDurationRequestEvent.class, new Action1<VideoServiceDurationRequestEvent>() {
            @Override
            public void call(VideoServiceDurationRequestEvent videoServiceCurrentPositionRequestEvent) {
                if (player != null) {
                    runOnUIThread(()->{
                        RxBus.getInstance().post(new VideoServiceDurationSentEvent((int) player.getDuration()));
                    });
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The channel must exist and startForeground must run before anything else, even for the
        // stop action, so the foreground-start requirement is met before the service stops.
        createVideoNotificationChannel();
        Notification not = createNotification(VIDEO_PLAYING);
        startForeground(NOTIFICATION_ID, not);

        // Read for every intent; the Stop intent carries no extras, so item and the analytics
        // string become null on that path.
        item = (MediaItem) intent.getSerializableExtra(VIDEO_MEDIA_ITEM);
        analyticsMajorString = intent.getStringExtra(VIDEO_ANALYTICS_MAJOR);

        position = intent.getIntExtra(VIDEO_POSITION, 0);

        if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
        } else {
            startPlayer();
        }

        // The system will not recreate the service after killing it, so intent is not null here
        // from a restart.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        RUNNING = false;
        PLAYING = false;
        BUFFERING = false;
        // Release is posted to the main thread, so it runs after onDestroy has returned.
        runOnUIThread(VideoService::killPlayer);
        AdobeManager.trackAudioHeartbeatUnload();
        // All five subscriptions are created in onCreate, so none is null here.
        if (!playSubscription.isUnsubscribed()) {
            playSubscription.unsubscribe();
        }
        if (!pauseSubscription.isUnsubscribed()) {
            pauseSubscription.unsubscribe();
        }
        if (!durationRequestSubscription.isUnsubscribed()) {
            durationRequestSubscription.unsubscribe();
        }
        if (!positionRequestSubscription.isUnsubscribed()) {
            positionRequestSubscription.unsubscribe();
        }
        if (!radioStartSubscription.isUnsubscribed()) {
            radioStartSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Runs on every transition to STATE_READY, for example after a seek, so playWhenReady is set
     * back to true even if a pause event had cleared it.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        PLAYING = true;
        BUFFERING = false;
        player.setPlayWhenReady(true);
    }

    /**
     * The what argument carries the ExoPlayer errorCode and extra is 0 when called from the
     * listener; every path returns true, and the branches only change what is logged.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int e) {

        BUFFERING = false;

        DLog.v("Video", "VideoService onError: what: " + what + " extra: " + e);
        DLog.v("Error: what: " + what + " extra: " + e);

        if (what == -38){
            DLog.v("Found error -38.  Not showing popup.");
            return true;
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && e == MediaPlayer.MEDIA_ERROR_UNSUPPORTED){
            DLog.v("Found error 1, -1010.  Not showing popup.");
        }

        return true;
    }


    /**
     * Reached at STATE_ENDED on the main thread, so it can call killPlayer directly; item must be
     * non-null for the analytics call.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        PLAYING = false;
        BUFFERING = false;
        DLog.v("Calling onComplete()");


        AnalyticsManager.registerAction("VOD_100", "", analyticsMajorString, item.id);

        AdobeManager.trackHeartbeatVideoComplete();

        killPlayer();
        serviceStopSelf();
    }

    /**
     * Method to kill the current player
     */
    protected static void killPlayer() {
        BUFFERING = false;
        PLAYING = false;
        streamName = null;

        if(becomingNoisyReciever != null) {
            becomingNoisyReciever.unregisterReciever();
            becomingNoisyReciever = null;
        }


        try {
            player.stop();
        } catch (IllegalStateException e) {
            DLog.v(TAG, e.toString());
        } catch (NullPointerException e) {
            DLog.v(TAG, e.toString());
        }
        try {
            player.release();
        } catch (IllegalStateException e) {
            DLog.v(TAG, e.toString());
        } catch (NullPointerException e) {
            DLog.v(TAG, e.toString());
        }
    }

    /**
     * Method to start a new player
     */
    protected void startPlayer() {
        try {

            if(url == null){
                DLog.v("Url was found to be null. Calling stopSelf()");
                serviceStopSelf();
                return;
            }
            RUNNING = true;
            if (player != null) {
                killPlayer();
                player = null;
            }

            player = new ExoPlayer.Builder(this).build();
            // The receiver's callback stops the service.
            becomingNoisyReciever = new BecomingNoisyReciever(this, ()-> {
                stopSelf();
                return null;
            });

            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    switch (state) {
                        case ExoPlayer.STATE_READY:
                            // onPrepared first sets playWhenReady, then the resume seek below is
                            // applied.
                            VideoService.this.onPrepared(null);
                            // Applies the resume offset from VIDEO_POSITION, in milliseconds,
                            // once: at the first ready state, if the player is before that offset.
                            if (player.getCurrentPosition() < position){
                                player.seekTo(position);
                            }
                            position = 0;
                            break;

                        case ExoPlayer.STATE_ENDED:
                            VideoService.this.onCompletion(null);
                            break;

                    }
                }

                @Override
                public void onPlayerError(PlaybackException exception) {
                    // Stopping the service leads to onDestroy, which releases the player.
                    VideoService.this.onError(null,exception.errorCode, 0);
                    VideoService.this.serviceStopSelf();
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying){
                    Player.Listener.super.onIsPlayingChanged(isPlaying);
                    // Reports the current position to heartbeat tracking whenever playback stops
                    // advancing, whether paused, buffering or ended.
                    if (!isPlaying) {
                        AdobeManager.updateHeartbeatPlaybackTime((int)player.getCurrentPosition());
                    }
                }
            });

            start = System.currentTimeMillis();
            // loadVideo returns at once; the player is prepared later on the main thread. A
            // malformed url throws here and the catch stops the service.
            loadVideo(new URL(url));

            player.setPlayWhenReady(true);

            // Set after loading begins; onPrepared clears it when the player reaches the ready
            // state.
            BUFFERING = true;


        } catch (Exception e) {

            e.printStackTrace();
            DLog.v("Caught exception in startPlayer()");
            serviceStopSelf();
        }
        registerTelephonyListener();

    }

    /**
     * The GET request only reads the Content-Type header, after following redirects, and runs on a
     * new thread because network calls are not allowed on the main thread. The comparison is
     * exact: "application/x-mpegURL" or "video/m3u" selects an HLS source, while "video/mp4", a
     * value with a charset suffix, or a null header falls through to a plain MediaItem whose
     * format ExoPlayer infers.
     */
    private void loadVideo(URL url) {
        new Thread(()->{
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("GET");
                connection.connect();
                final String contentType = connection.getHeaderField("Content-Type");
                connection.disconnect();
                runOnUIThread(()->{
                    if ("application/x-mpegURL".equals(contentType) || "video/m3u".equals(contentType)) {
                        // The posted code uses whatever player the static field holds when it runs
                        // on the main thread.
                        player.setMediaSource(new HlsMediaSource.Factory(new DefaultDataSourceFactory(this, getString(R.string.app_name)))
                                .createMediaSource(androidx.media3.common.MediaItem.fromUri(url.toString())));
                    } else {
                        player.setMediaItem(androidx.media3.common.MediaItem.fromUri(url.toString()));
                    }
                    player.prepare();
                });
            } catch (IOException e) {
                e.printStackTrace();
                // On an IOException the player is never prepared and the service stops.
                serviceStopSelf();
            }
        }).start();

    }

    /**
     * Always posts, so the action runs later on the main thread even when called from it.
     */
    private void runOnUIThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action); // Runnable to be executed on the Main UI thread
    }

    /**
     * stopSelf leads to onDestroy, which clears the flags, releases the player and drops the
     * subscriptions.
     */
    protected void serviceStopSelf() {
        unregisterTelephonyListener();
        super.stopSelf();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        DLog.v("OnBufferingUpdate(): " + mp.hashCode() + " : " + (System.currentTimeMillis() - start) + " : " + percent + " : " + Thread.currentThread());
    }

    /**
     * Tapping the notification opens the app's launch activity; the Stop action sends
     * ACTION_STOP_SERVICE back to this service, where onStartCommand stops it. FLAG_IMMUTABLE is
     * required when targeting Android 12 and later.
     */
    private Notification createNotification(String playingText) {

        int flags =  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Intent homeIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent mainActivityPI = PendingIntent.getActivity(this, REQ_CODE_PI_HOME, homeIntent, flags);

        Intent stopSelf = new Intent(this, VideoService.class);
        stopSelf.setAction( ACTION_STOP_SERVICE );

        PendingIntent stopServicePI = PendingIntent.getService(this, REQ_CODE_PI_VIDEO_SERVICE, stopSelf, flags);

        return new NotificationCompat.Builder(this, VIDEO_CHANNEL_ID)
                .setSmallIcon(APP_ICON_ID)
                .setContentTitle(createNotificationTitle(playingText))
                .setContentIntent(mainActivityPI)
                .addAction(STOP_ICON_ID, "Stop", stopServicePI)
                .build();
    }

    /**
     * Writes the item title into the static streamName as a side effect, so later titles reuse it
     * until killPlayer clears it. Example: streamName null and item title "Game 7" gives "Now
     * Playing: Game 7"; with both empty the result is "Playing Video" whatever playingText is,
     * including when paused.
     */
    private String createNotificationTitle(String playingText) {

        if(TextUtils.isEmpty(streamName) && (item == null || TextUtils.isEmpty(item.title)))  {

            return "Playing Video";
        }

        if(TextUtils.isEmpty(streamName)) {
            streamName = item.title;
        }
        return playingText + ": " + streamName;
    }

    /**
     * Called on every start and every pause; creating a channel that already exists only updates
     * its name and description.
     */
    private void createVideoNotificationChannel() {

        CharSequence video = "Video";
        String description = "For video playback";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(VIDEO_CHANNEL_ID, video, importance);
        channel.setDescription(description);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Posting with the same NOTIFICATION_ID replaces the foreground notification in place.
     */
    private void updateNotification(String text) {

        Notification not = createNotification(text);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, not);
    }

    /**
     * Builds a start intent carrying the item, analytics major string and resume position; the url
     * must still be set on the static field.
     */
    public static Intent getIntentToStartVideoService(Context context, MediaItem mediaItem, String analytics, int position){
        Intent startService = new Intent(context, VideoService.class);
        startService.putExtra(VideoService.VIDEO_MEDIA_ITEM, mediaItem);
        startService.putExtra(VideoService.VIDEO_ANALYTICS_MAJOR, analytics);
        startService.putExtra(VIDEO_POSITION, position);
        return startService;
    }

    public void registerTelephonyListener() {}

    public void unregisterTelephonyListener() {}
}
