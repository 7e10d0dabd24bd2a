/*
 * Exercises two extensions: saving a page address into the offline file under the app's files
 * directory, and loading an address into a web view. Loading is expected to show the saved content
 * with the address as base url, or an error page when nothing was saved.
 */
package com.belravel.nba.mobile.web

import android.app.Application
import android.webkit.WebView

import com.belravel.nba.mobile.TestSupport.settleUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebSiteCacheTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val page = "http://127.0.0.1:18080/config/onboarding"

    @Test
    fun aSavedPageIsShownFromTheCache() {
        page.saveUrlDataToFile(app)
        // Saving finishes after the call returns, so the test waits until the offline file has
        // content.
        settleUntil { File(app.filesDir, "offlineFile.txt").length() > 0 }

        val webView = WebView(app)
        webView.loadUrlIntoWebView(page)
        settleUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }

        val shown = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals(page, shown.baseUrl)
        assertTrue(shown.data, shown.data.contains("<Title>Welcome to the Giants app</Title>"))
    }

    @Test
    fun savingSomethingThatIsNoAddressSavesNothingAndThrowsNothing() {
        val thrown = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Any uncaught exception from a background save lands in this list; the previous handler
        // is put back in finally, even when the save fails.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown.add(e) }
        try {
            "tickets page".saveUrlDataToFile(app)
            // Half a second gives the save time to fail before the checks.
            Thread.sleep(500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(listOf<Throwable>(), thrown)
        assertFalse(File(app.filesDir, "offlineFile.txt").exists())
    }

    @Test
    fun withNothingSavedTheErrorPageIsShown() {
        val webView = WebView(app)
        webView.loadUrlIntoWebView(page)
        settleUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }

        val shown = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals(page, shown.baseUrl)
        assertTrue(shown.data, shown.data.contains("This page isn't available"))
    }
}
