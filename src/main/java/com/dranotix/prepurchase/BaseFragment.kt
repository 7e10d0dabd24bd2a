package com.dranotix.prepurchase

import android.content.Context
import androidx.fragment.app.Fragment
import com.dranotix.analytics.google.GoogleAnalyticsTracker
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import org.koin.core.component.KoinComponent

/**
 * The SDK's screens: Koin components that report their screens to Google Analytics.
 */
abstract class BaseFragment : Fragment(), KoinComponent {

    val googleAnalyticsTracker = GoogleAnalyticsTracker()

    /**
     * Hands the application context to the SDK, for its settings and stored flags.
     */
    fun setContext(context: Context) {
        PrePurchaseSDK.context = context.applicationContext
    }
}
