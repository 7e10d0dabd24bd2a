package verticalVideo

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import com.belravel.common.android.util.YCUrl
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

import verticalVideo.pageTypes.ExoVideoPageFragment

/**
 * Vertical video activity whose non-YC links are opened through the web feature.
 */
open class VerticalVideoActivity_Impl : VerticalVideoActivity() {

    override fun getIntent(url: String): Intent {
        var ycUrl = YCUrl(url)
        if (!ycUrl.isYCLink) {
            ycUrl = YCUrl(
                Uri.parse("yc://feature/WEB")
                    .buildUpon()
                    .appendQueryParameter("url", url)
                    .build()
                    .toString()
            )
        }
        // Unlike launchTestActivity, this passes DO_NOT_LAUNCH and is declared to return a
        // non-null Intent.
        return YCUrlResolver.get().resolveUrl(ycUrl, this, URLResolver.LaunchType.DO_NOT_LAUNCH)
    }


    override fun createNewVideoPageFragment(page: VerticalVideoPageModel, selectedPageData: MutableLiveData<Int>, openCallback: (String) -> Unit): ExoVideoPageFragment {
        return ExoVideoPageFragment(page, selectedPageData, openCallback)
    }

    companion object {
        private val url =
            "https://app-test.example/V1/Media/Story?uuid=all&os=iOS&version=15.0&ycurl_version=2&mcc=310&app_version=3.1.1&width=1080&application=YOUR_APPLICATION&appId=YOUR_APP_ID&mnc=260&networkType=wifi&height=1920&os_version=14.7.1&ff=mobile&carrier=Carrier"

        val testYcUrl: YCUrl
            get() {
                return YCUrl("yc://feature/STORIES?uuid=fadd7dce-fd98-477e-a512-3d1fa35c97e3")
            }

        /**
         * Resolves the test stories URL into an intent.
         *
         */
        fun launchTestActivity(context: Context): Intent? {
            // Uses the resolver's default launch type, and the result may be null.
            return YCUrlResolver.get().resolveUrl(testYcUrl, context)
        }
    }
}
