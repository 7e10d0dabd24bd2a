package com.belravel.nba.mobile.video.events;

/**
 * The length of what the video service plays, in milliseconds.
 */
public class VideoServiceDurationSentEvent {
    public final int duration;

    public VideoServiceDurationSentEvent(int duration) {
        this.duration = duration;
    }
}
