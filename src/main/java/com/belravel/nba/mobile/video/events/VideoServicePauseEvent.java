package com.belravel.nba.mobile.video.events;

/**
 * Asks the video service to pause.
 */
public class VideoServicePauseEvent {}
