/*
 * Turns a STORIES link into an intent for the story screen class given at construction. The intent
 * carries the story URL, built as the base URL plus "Media/Story" with the link's uuid as a query
 * parameter.
 */
package verticalVideo

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.belravel.common.android.util.AbstractYcUrlResolver
import com.belravel.common.android.util.YCUrl
import com.belravel.common.android.util.config.BaseConfig

/**
 * The STORIES feature: opens the story named by the link's uuid in the given story screen.
 */
class VerticalVideoResolver(private val activityClass: Class<out VerticalVideoActivity>) : AbstractYcUrlResolver() {

    override fun getFeatures(): Array<String> = arrayOf("STORIES")

    override fun resolve(url: YCUrl, context: Context): Intent {
        parseYCUrl(url)
        val storyUrl = Uri.parse(BaseConfig.getBaseUrl(null) + "Media/Story").buildUpon()
            .appendQueryParameter("uuid", url.getQueryParameter("uuid"))
            .build().toString()
        // The activity reads this extra in onCreate and loads the story from it.
        return Intent(context, activityClass).putExtra(VerticalVideoActivity.EXTRA_STORY_URL, storyUrl)
    }
}
