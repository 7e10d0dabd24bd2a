/*
 * Loads a story from the URL in the launching intent on the IO dispatcher, turns its Page nodes
 * into page models, and shows them one at a time as fragments tagged with their index. Moving
 * between pages always goes through showPage: the progress ticker, a tap and the end of the list
 * all call it, and it finishes the activity once the index runs past the last page. A ticker on
 * the main looper adds 250 ms to the shown page's progress at each step and moves on when the
 * progress reaches the page's duration. Subclasses supply each page's fragment, and may turn off
 * prefetching or change the intent a link opens.
 */
package verticalVideo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.NodeFactory
import com.example.verticalvideo.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import verticalVideo.pageTypes.VideoPageFragment

/**
 * A story: its pages shown one at a time, each played to its end before the next; a tap moves on
 * to the next page, and a page's link opens through getIntent.
 */
abstract class VerticalVideoActivity : AppCompatActivity() {

    /**
     * When true, the page after the shown one is added ahead of time, hidden, and kept rather than
     * removed.
     */
    open val prefetchEnabled = true

    /**
     * Filled once in onCreate, in the order of the story's Page nodes, so each model's index
     * equals its position in this list.
     */
    val pages = ArrayList<VerticalVideoPageModel>()
    /**
     * Index of the shown page; null until the first showPage, and read as -1 by the ticker and the
     * tap handler.
     */
    val selectedPageData = MutableLiveData<Int>()

    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * Each tick adds PROGRESS_STEP_MILLIS to the shown page's progress; with a duration of 1000,
     * the fourth tick reaches 1000 and shows the next page instead of posting again. While the
     * duration is still null, it keeps ticking without advancing.
     */
    private val progressTick = object : Runnable {
        override fun run() {
            val page = pages.getOrNull(selectedPageData.value ?: -1) ?: return
            val progress = (page.progressMilis.value ?: 0) + PROGRESS_STEP_MILLIS
            page.progressMilis.value = progress
            val duration = page.durationMilis.value
            if (duration != null && progress >= duration) {
                showPage(page.index + 1)
            } else {
                progressHandler.postDelayed(this, PROGRESS_STEP_MILLIS.toLong())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vertical_video_activity)
        // Without a story URL, the layout stays empty and no page is shown.
        val storyUrl = intent.getStringExtra(EXTRA_STORY_URL) ?: return
        lifecycleScope.launch {
            // The request and the parse run off the main thread; a failed response or any
            // exception gives null, and the launch returns with no pages.
            val story = withContext(Dispatchers.IO) {
                try {
                    val connection = ConnectionFactory.getConnection(storyUrl, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false)
                    if (connection.successfulResponse()) NodeFactory.nodeFromBytes(connection.data) else null
                } catch (e: Exception) {
                    DLog.e("Could not load the story $storyUrl", e)
                    null
                }
            } ?: return@launch
            // Back on the main thread, each Page node becomes a model whose index is its position
            // among the pages.
            story.getChildrenWithName("Page").forEachIndexed { index, page ->
                pages.add(VerticalVideoPageModel(index, page.getTextForChild("VideoUrl"), page.getTextForChild("LinkUrl"),
                    page.getTextForChild("LinkText")))
            }
            // With no Page nodes, the list is empty, and showPage(0) finishes the activity.
            showPage(0)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the finger lifting counts as a tap; before any page is shown, -1 + 1 = 0 opens the
        // first page.
        if (event.action == MotionEvent.ACTION_UP) {
            showPage((selectedPageData.value ?: -1) + 1)
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun onDestroy() {
        // A pending tick is dropped so it can't call showPage after the activity is gone.
        progressHandler.removeCallbacks(progressTick)
        super.onDestroy()
    }

    /**
     * Shows the page from its start; past the last page, the story closes. With prefetching, the
     * next page is loaded, hidden, while this one plays.
     */
    fun showPage(index: Int) {
        // The previous page's tick is cancelled, so only one chain of ticks runs at a time.
        progressHandler.removeCallbacks(progressTick)
        if (index >= pages.size) {
            finish()
            return
        }
        selectedPageData.value = index
        val transaction = supportFragmentManager.beginTransaction()
        // Keeps the fragment for this index, shown and set playing, and with prefetching the one
        // for the next index, hidden; every other fragment is removed. Moving from page 2 to page
        // 3 removes the fragment tagged "2" and keeps "3" and "4".
        for (fragment in supportFragmentManager.fragments) {
            val pageIndex = fragment.tag?.toIntOrNull()
            if (pageIndex == index) {
                // A page loaded ahead waited, paused, for its turn.
                transaction.show(fragment)
                (fragment as VideoPageFragment).isPlaying.value = true
            } else if (pageIndex == index + 1 && prefetchEnabled) transaction.hide(fragment) else transaction.remove(fragment)
        }
        // A fragment already made for this page, such as a prefetched one, is reused rather than
        // added again.
        if (supportFragmentManager.findFragmentByTag(index.toString()) == null) {
            transaction.add(R.id.vertical_video_pages, newPage(index), index.toString())
        }
        // No page is prefetched past the last page.
        if (prefetchEnabled && index + 1 < pages.size && supportFragmentManager.findFragmentByTag((index + 1).toString()) == null) {
            val next = newPage(index + 1)
            transaction.add(R.id.vertical_video_pages, next, (index + 1).toString()).hide(next)
        }
        // commitNow applies the changes at once, so the next showPage finds them in
        // supportFragmentManager.fragments.
        transaction.commitNow()
        // Progress restarts at 0 each time a page is shown, and the first tick comes one step
        // later.
        pages[index].progressMilis.value = 0
        progressHandler.postDelayed(progressTick, PROGRESS_STEP_MILLIS.toLong())
    }

    /**
     * The link callback starts the intent from getIntent, and does nothing when that returns null.
     */
    private fun newPage(index: Int): VideoPageFragment =
        createNewVideoPageFragment(pages[index], selectedPageData) { url -> getIntent(url)?.let { startActivity(it) } }

    abstract fun createNewVideoPageFragment(page: VerticalVideoPageModel, selectedPageData: MutableLiveData<Int>, openCallback: (String) -> Unit): VideoPageFragment

    /**
     * The Intent that opens a page's link.
     */
    open fun getIntent(url: String): Intent? = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    companion object {
        // The key under which VerticalVideoResolver puts the story URL and onCreate reads it.
        const val EXTRA_STORY_URL = "Vertical video activity extra story url"
        // The tick interval in milliseconds, which is also the amount each tick adds to the
        // progress.
        private const val PROGRESS_STEP_MILLIS = 250
    }
}
