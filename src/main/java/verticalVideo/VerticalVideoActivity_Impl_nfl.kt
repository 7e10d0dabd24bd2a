/*
 * Subclass of VerticalVideoActivity_Impl that switches prefetching off, still builds
 * ExoVideoPageFragment pages and keeps the parent's link handling.
 */
package verticalVideo

import androidx.lifecycle.MutableLiveData

import verticalVideo.pageTypes.ExoVideoPageFragment

class VerticalVideoActivity_Impl_nfl : VerticalVideoActivity_Impl() {

    override val prefetchEnabled = false



    override fun createNewVideoPageFragment(page: VerticalVideoPageModel, selectedPageData: MutableLiveData<Int>, openCallback: (String) -> Unit): ExoVideoPageFragment {
        return ExoVideoPageFragment(page, selectedPageData, openCallback)
    }


}
