package verticalVideo.pageTypes

import androidx.lifecycle.MutableLiveData
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer

import com.belravel.common.android.network.OkConnectionFactory

import kotlinx.coroutines.Deferred

import okhttp3.Request

import verticalVideo.VerticalVideoPageModel

/**
 * The video's MIME type as its server reports it, or null when it can't be asked.
 */
fun fetchMimeType(url: String): String? = try {
    OkConnectionFactory.getCachedClient().newCall(Request.Builder().url(url).head().build()).execute().use { response ->
        response.header("Content-Type")?.substringBefore(';')?.trim()
    }
} catch (e: Exception) {
    null
}

/**
 * Loads the page's video into the player, typed by the MIME type once it is known; it starts
 * playing only while its page is the one shown.
 */
suspend fun playVideo(url: String, mime: Deferred<String?>, page: VerticalVideoPageModel, exoPlayer: ExoPlayer, pageIndex: MutableLiveData<Int>) {
    val item = MediaItem.Builder().setUri(url)
    mime.await()?.let { item.setMimeType(it) }
    exoPlayer.setMediaItem(item.build())
    exoPlayer.prepare()
    if (pageIndex.value != page.index) {
        exoPlayer.playWhenReady = false
    }
}
