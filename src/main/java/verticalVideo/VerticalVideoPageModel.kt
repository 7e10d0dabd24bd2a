package verticalVideo

import androidx.lifecycle.MutableLiveData

/**
 * One page of a story: its video, the link it offers, and how far it has played.
 */
class VerticalVideoPageModel(
    val index: Int,
    val suppliedContentUrl: String?,
    val linkUrl: String?,
    val linkText: String?
) {
    val durationMilis = MutableLiveData<Int>()
    val progressMilis = MutableLiveData<Int>()
}
