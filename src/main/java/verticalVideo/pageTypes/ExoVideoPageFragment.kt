package verticalVideo.pageTypes

import android.annotation.SuppressLint
import android.util.Log
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.example.verticalvideo.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import verticalVideo.VerticalVideoPageModel

class ExoVideoPageFragment(
    page: VerticalVideoPageModel,
    pageIndex: MutableLiveData<Int>,
    openUrl: (String) -> Unit
) :
    VideoPageFragment(page, pageIndex, openUrl) {

    override fun setBackgroundView(container: ViewGroup) {
        layoutInflater.inflate(R.layout.vertical_video_video_page, container, true)
        rootView = container

        // Starts false so the observer below keeps the player paused until the media is ready.
        isPlaying.value = false

        setupVideo()

        isPlaying.observe(viewLifecycleOwner, Observer { play ->
            exoPlayer.playWhenReady = play
        })
    }

    override fun setupVideo() {
        container.removeAllViews()
        // Match-constraint sizes with all four edges tied to the parent stretch the player to fill
        // the holder.
        container.addView(player, 0, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT).apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })

        exoPlayer.addListener(object : Player.Listener {
            private var loaded = false

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    // The first STATE_READY means the media is loaded, so playback starts if its
                    // page is the one shown (a later one, after a seek or rebuffering, leaves it as
                    // it is), and the duration in milliseconds is now available.
                    if (!loaded) isPlaying.postValue(pageIndex.value == page.index)
                    loaded = true
                    page.durationMilis.value = exoPlayer.duration.toInt()
                }
                Log.e("VERTICALVIDEO", "playback state: $playbackState")
                super.onPlaybackStateChanged(playbackState)
            }

            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
            }
        })
        page.suppliedContentUrl?.let {
            if (it.isNotEmpty()) {
                setVideoUrl(it)
            }
        }

        page.progressMilis.observe(viewLifecycleOwner, Observer {
            // Seek back to the start when the progress is reset to zero
            if (it == 0 && exoPlayer.currentPosition > 1000) {
                exoPlayer.seekTo(0)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stop playback; the player and its view serve the page's next view, if it gets one.
        exoPlayer.playWhenReady = false
        container.removeView(player)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player cannot be used after release().
        exoPlayer.release()
    }

    val container: ViewGroup
        get() = ViewCompat.requireViewById(requireView(), R.id.video_view_holder)

    internal val exoPlayer by lazy {
        ExoPlayer.Builder(requireContext()).build().also {
            it.playWhenReady = false
        }
    }
    private val player by lazy {
        PlayerView(requireContext()).apply {
            player = exoPlayer
            setControllerHideOnTouch(true)
            controllerAutoShow = false
            // Without the on-screen controller, playback is driven only through isPlaying.
            useController = false
            hideController()
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun setVideoUrl(url: String) {

        // The MIME lookup starts on the IO dispatcher, and only the pending result is handed to
        // playVideo, so the main thread never waits on fetchMimeType; playVideo is not called once
        // the page's view is gone.
        val mime = GlobalScope.async(Dispatchers.IO) {
            fetchMimeType(url)
        }

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            playVideo(url, mime, page, exoPlayer, pageIndex)
        }

    }

    override fun stopPlayback() {
        isPlaying.postValue(false)
        exoPlayer.playWhenReady = false
    }

}
