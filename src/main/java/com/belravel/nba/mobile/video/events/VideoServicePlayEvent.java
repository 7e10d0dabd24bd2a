package com.belravel.nba.mobile.video.events;

/**
 * Asks the video service to play, from the given position (milliseconds).
 */
public class VideoServicePlayEvent {
    public final int currentPosition;

    public VideoServicePlayEvent(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
