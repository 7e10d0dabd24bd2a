/*
 * Fetches team injury data and inline ad data. Both injury calls build one URL from the base_url
 * and LOADING_PATH_TEAM_INJURY string resources, parse the body into InjuryData and return null
 * when the networking manager yields nothing. They are suspend functions, so callers must run them
 * in a coroutine.
 */
package com.belravel.nba.mobile.injury.redesigninjury.repository

import android.app.Application
import com.belravel.common.android.ads.AdService
import com.belravel.common.android.ads.AdsData
import com.belravel.common.android.network.CoroutineNetworkingManager
import com.belravel.nba.mobile.injury.InjuryData
import com.belravel.nfl.giants.R
import rx.Observable

class RedesignInjuriesRepository(private val application: Application) {
    suspend fun fetchLatestInjuryData(): InjuryData? {
        return CoroutineNetworkingManager.Builder(application.getString(R.string.base_url) + application.getString(R.string.LOADING_PATH_TEAM_INJURY))
            .setDefaultParamaters(true)
            .setGeoParamaters(true)
            .build().fetchDataFromUrl(InjuryData::class.java)
    }

    /**
     * Same request as fetchLatestInjuryData with one extra parameter, week, passed through
     * unchanged.
     */
    suspend fun fetchWeekInjuryData(week: String): InjuryData? {
        return CoroutineNetworkingManager.Builder(application.getString(R.string.base_url) + application.getString(R.string.LOADING_PATH_TEAM_INJURY))
            .setDefaultParamaters(true)
            .setGeoParamaters(true)
            .setParameters(mutableMapOf("week" to week))
            .build().fetchDataFromUrl(InjuryData::class.java)
    }

    /**
     * Passes major and minor straight to AdService and returns its Observable untouched.
     */
    fun fetchInlineAdsData(major: String, minor: String): Observable<AdsData.InlineAds> {
        return AdService.getInlineAdsObservable(major, minor)
    }
}
