package verticalVideo.pageTypes

import android.annotation.SuppressLint
import android.util.Log
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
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
        // A 0x0 size with all four edges tied to the parent (id 0) stretches the player to fill
        // the holder.
        container.addView(player, 0, ConstraintLayout.LayoutParams(0, 0).apply {
            bottomToBottom = 0
            topToTop = 0
            startToStart = 0
            endToEnd = 0
        })

        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    // STATE_READY means the media is loaded, so playback starts and the duration
                    // in milliseconds is now available.
                    isPlaying.postValue(true)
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

        page.progressMilis.observe(this, Observer {
            // Seek back to the start when the progress is reset to zero
            if (it == 0 && exoPlayer.currentPosition > 1000) {
                exoPlayer.seekTo(0)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stop playback before release; the player cannot be used after release().
        exoPlayer.playWhenReady = false
        exoPlayer.release()
    }


    val container by lazy {
        requireView().findViewById<ViewGroup>(R.id.video_view_holder)
    }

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
        // playVideo, so the main thread never waits on fetchMimeType.
        val mime = GlobalScope.async(Dispatchers.IO) {
            fetchMimeType(url)
        }

        GlobalScope.launch(Dispatchers.Main) {
            playVideo(url, mime, page, exoPlayer, pageIndex)
        }

    }

    override fun stopPlayback() {
        isPlaying.postValue(false)
        exoPlayer.playWhenReady = false
    }

}
