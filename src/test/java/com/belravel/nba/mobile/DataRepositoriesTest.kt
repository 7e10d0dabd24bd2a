/*
 * Checks what the injury and audio repositories return from their feeds under Robolectric's
 * application: the latest injury report or the one for a given week, the inline ads read through
 * an Rx observable, and an audio item looked up by id.
 */
package com.belravel.nba.mobile

import android.app.Application

import com.belravel.nba.mobile.injury.redesigninjury.repository.RedesignInjuriesRepository
import com.belravel.nba.mobile.media.audio.redesignaudio.repository.RedesignAudioRepository

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataRepositoriesTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theInjuryReportIsTheLatestOrThatOfTheWeekAsked() = runBlocking {
        val injuries = RedesignInjuriesRepository(app)
        val latest = injuries.fetchLatestInjuryData()!!
        assertEquals("5", latest.week)
        assertEquals("J. Smith", latest.injuries[0].player)
        assertEquals("Out", latest.injuries[1].status)

        val week3 = injuries.fetchWeekInjuryData("3")!!
        assertEquals("3", week3.week)
        assertEquals("M. Brown", week3.injuries.single().player)
        // A week with no report is expected to give null, not an exception or an empty report.
        assertNull("no report for that week", injuries.fetchWeekInjuryData("19"))
    }

    @Test
    fun theInjuryListsInlineAdsComeFromTheAdServer() {
        // toBlocking().single() waits for the observable and fails unless it emits exactly one
        // value.
        val ads = RedesignInjuriesRepository(app).fetchInlineAdsData("injuries", "injuries").toBlocking().single()
        assertEquals(2, ads.ads[0].after_row)
        assertEquals("inline-1", ads.ads[0].id)
    }

    @Test
    fun anAudioItemIsTheFirstOfItsFeedOrNullWhenThereIsNone() = runBlocking {
        val audio = RedesignAudioRepository(app)
        val item = audio.getAudioMediaItem("a1")!!
        assertEquals("a1", item.id)
        assertEquals("http://127.0.0.1:18080/video/radio.wav", item.url)
        assertNull(audio.getAudioMediaItem("missing"))
    }
}
