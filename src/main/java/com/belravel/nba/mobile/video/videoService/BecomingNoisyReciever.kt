/*
 * Stops playback through one callback when audio output becomes noisy, such as when headphones are
 * unplugged, or when audio focus is lost. Constructing an instance registers it for the noisy
 * broadcast and requests audio focus with delayed gain allowed. The request is kept so that
 * unregisterReciever can release both. The callback may run from either the broadcast or the focus
 * listener.
 */
package com.belravel.nba.mobile.video.videoService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

/**
 *
 * Register reciever that stops audio when the audio output becomes noisy. i.e. Headphones are removed...
 */
class BecomingNoisyReciever(private val c: Context, private val stopCallback: ()->Unit): BroadcastReceiver() {
    /**
     * Stays null when no AudioManager is available, and then unregistering releases only the
     * receiver.
     */
    private var focusRequest: AudioFocusRequest? = null

    init {
        // The receiver is registered before focus is requested, so noisy events are still caught
        // when there is no AudioManager.
        registerReciever()
        (c.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.let { audioManager ->
            val af =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    )
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener { i ->
                        if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || i == AudioManager.AUDIOFOCUS_LOSS) {
                            // Only full or transient losses stop playback; a loss that allows
                            // ducking does not.
                            this.stopCallback()
                        }
                    }
                    .build()
            audioManager.requestAudioFocus(af)
            focusRequest = af
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
         when(intent.action){
             AudioManager.ACTION_AUDIO_BECOMING_NOISY -> {
                 // The filter only matches this action, so other actions fall through to the empty
                 // branch.
                 this.stopCallback()
             }
             else ->{

             }
         }
    }

    private fun registerReciever(){
        c.registerReceiver(this, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }
    /**
     * Android throws IllegalArgumentException if this receiver is no longer registered, so call it
     * once. The audio focus is given back too.
     */
    fun unregisterReciever(){
        c.unregisterReceiver(this)
        // Abandons focus with the same request object that was passed to requestAudioFocus.
        focusRequest?.let { (c.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.abandonAudioFocusRequest(it) }
    }
}
