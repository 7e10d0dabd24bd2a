package com.belravel.common.android.radio.events;

/**
 * Posted on RxBus when the radio starts playing, so other playback stops.
 */
public class RadioServiceStartEvent {
}
