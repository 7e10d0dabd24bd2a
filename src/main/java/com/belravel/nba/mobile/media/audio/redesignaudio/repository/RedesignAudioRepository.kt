/*
 * Loads one audio media item by id in a suspend call, appending the id to the base URL and media
 * item path.
 */
package com.belravel.nba.mobile.media.audio.redesignaudio.repository

import android.app.Application
import com.belravel.common.android.model.MediaItem
import com.belravel.common.android.network.CoroutineNetworkingManager
import com.belravel.nba.mobile.media.data.MediaData
import com.belravel.nfl.giants.R

class RedesignAudioRepository(private val application: Application) {
    suspend fun getAudioMediaItem(mediaItemId: String): MediaItem? {
        val networkingManager = CoroutineNetworkingManager.Builder(application.getString(R.string.base_url) + application.getString(R.string.LOADING_PATH_MEDIA_ITEM) + mediaItemId)
            .setDefaultParamaters(true)
            .setGeoParamaters(true)
            .build()

        val mediaData = networkingManager.fetchDataFromUrl(MediaData::class.java)
        // Takes the first group, then its first item; a null response gives null through the
        // safe-call chain.
        val mediaGroup = mediaData?.get(0)
        return mediaGroup?.get(0)
    }
}
