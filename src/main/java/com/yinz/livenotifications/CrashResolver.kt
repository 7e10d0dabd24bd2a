package com.yinz.livenotifications

import android.content.Context
import android.content.Intent

import com.belravel.common.android.util.AbstractYcUrlResolver
import com.belravel.common.android.util.YCUrl

/**
 * The CRASH feature: crashes the app on purpose, to check that crash reporting works.
 */
class CrashResolver : AbstractYcUrlResolver() {

    override fun getFeatures(): Array<String> = arrayOf("CRASH")

    override fun resolve(url: YCUrl, context: Context): Intent? {
        throw RuntimeException("Crash requested by " + url.toStringUrl())
    }
}
