/*
 * A page's view is a bare FrameLayout that a subclass fills through setBackgroundView. When the
 * page has a non-empty link, a button is placed at the bottom centre; it is labelled with the link
 * text, or with the URL when there is no text, and it hands the URL to openUrl. The activity sets
 * isPlaying when the page becomes the shown one.
 */
package verticalVideo.pageTypes

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import verticalVideo.VerticalVideoPageModel

/**
 * A story page: the page type puts its background (a video) in the page's view, and the page's
 * link, if it has one, is a button over it.
 */
abstract class VideoPageFragment(
    val page: VerticalVideoPageModel,
    val pageIndex: MutableLiveData<Int>,
    val openUrl: (String) -> Unit
) : Fragment() {

    val isPlaying = MutableLiveData<Boolean>()
    var rootView: ViewGroup? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setBackgroundView(view as ViewGroup)
        val link = page.linkUrl
        if (!link.isNullOrEmpty()) {
            // The button goes into rootView, not into view, so it appears only once
            // setBackgroundView has set rootView.
            rootView?.addView(Button(requireContext()).apply {
                text = page.linkText ?: link
                setOnClickListener { openUrl(link) }
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        }
    }

    abstract fun setBackgroundView(container: ViewGroup)

    abstract fun setupVideo()

    abstract fun setVideoUrl(url: String)

    abstract fun stopPlayback()
}
