package com.belravel.nba.mobile.video.events;

/**
 * The video service's position, in milliseconds.
 */
public class VideoServiceCurrentPositionSentEvent {
    public final int position;

    public VideoServiceCurrentPositionSentEvent(int position) {
        this.position = position;
    }
}
