package com.belravel.nba.mobile.video.events;

/**
 * Asks the video service for its position; it answers with a VideoServiceCurrentPositionSentEvent.
 */
public class VideoServiceCurrentPositionRequestEvent {}
