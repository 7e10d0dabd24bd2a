package com.dranotix.prepurchase.di

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchase
import com.dranotix.prepurchase.viewmodel.DeepLinkViewModel
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import com.dranotix.prepurchase.viewmodel.PrePurchaseViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * What the SDK's screens inject: their view models, Glide, the discovery API (for a TMPrePurchase,
 * or for an API key and a market) and the sign-in builder.
 */
val prePurchaseModule = module {
    viewModel(named("PrepurchaseVM")) { PrePurchaseViewModel() }
    viewModel(named("DeeplinkViewModel")) { DeepLinkViewModel() }
    factory<RequestManager> { Glide.with(androidContext()) }
    factory { params ->
        val baseUrl = androidContext().getString(R.string.tm_discovery_api_url)
        if (params.size() == 1) {
            TMDiscoveryAPI(baseUrl, params.get<TMPrePurchase>().discoveryAPIKey, PrePurchaseSDK.currentMarketDomain)
        } else {
            TMDiscoveryAPI(baseUrl, params.get(), params.get())
        }
    }
    factory { params -> TMAuthentication.Builder(params.get()) }
}

/**
 * Starts the SDK's definitions for the app; a later start replaces an earlier one.
 */
fun startPrePurchase(context: Context) {
    stopKoin()
    startKoin {
        androidContext(context)
        modules(prePurchaseModule)
    }
}
