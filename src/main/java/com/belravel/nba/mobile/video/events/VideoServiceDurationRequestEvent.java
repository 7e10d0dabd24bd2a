package com.belravel.nba.mobile.video.events;

/**
 * Asks the video service for the length of what it plays; it answers with a VideoServiceDurationSentEvent.
 */
public class VideoServiceDurationRequestEvent {}
