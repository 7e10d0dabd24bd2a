package com.dranotix.prepurchase.base

import android.graphics.Color
import android.os.Build
import android.os.Parcelable
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.AppBarLayout
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.discoveryapi.models.DiscoveryAttraction
import com.dranotix.discoveryapi.models.DiscoveryVenue
import com.dranotix.discoveryapi.utils.toTMMarketDomain
import com.dranotix.foundation.entity.TMAuthenticationParams
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchase
import com.dranotix.prepurchase.TMPrePurchaseCountryConfiguration
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.exception.TmInvalidConfigurationException
import com.dranotix.prepurchase.util.CountrySelectorUtils
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import timber.log.Timber

class PrePurchaseBaseFragment : BaseFragment(), LocationUpdate, MenuProvider {
    private lateinit var tmDiscoveryAPI: TMDiscoveryAPI
    var tmAuthentication: TMAuthentication? = null
        private set
    private var tmAuthenticationParams: TMAuthenticationParams? = null
    private var tmAuthenticationBuilder: TMAuthentication.Builder? = null

    lateinit var tmPrePurchase: TMPrePurchase
    private var tmPrePurchaseCountryConfiguration: TMPrePurchaseCountryConfiguration? = null
    lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration
    var domain: String? = null
    private var artistID: String = ""
    private var venueID: String = ""

    private var brandColor: Int = Color.parseColor("#1f262d")
    private var brandName: String? = null
    private var homeActionDrawable: Int? = null
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null



    /**
     * Reads the fragment arguments. requireArguments throws if none were set. The pre-purchase and
     * website configurations are mandatory, while authentication and country configuration may be
     * absent.
     */
    private fun getExtras() {
        // The typed getParcelable overload is only available from API 33 on.
        tmPrePurchase = requireArguments().let { bundle ->
            if (Build.VERSION.SDK_INT >= 33) {
                bundle.getParcelable(TMPrePurchase::class.java.name, TMPrePurchase::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(TMPrePurchase::class.java.name) as? TMPrePurchase
            }
        } ?: throw TmInvalidConfigurationException()
        tmPrePurchaseWebsiteConfiguration = requireArguments().let { bundle ->
            if (Build.VERSION.SDK_INT >= 33) {
                bundle.getParcelable(
                    TMPrePurchaseWebsiteConfiguration::class.java.name,
                    TMPrePurchaseWebsiteConfiguration::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(TMPrePurchaseWebsiteConfiguration::class.java.name)
                    as? TMPrePurchaseWebsiteConfiguration
            }
        } ?: throw TmInvalidConfigurationException()
        tmAuthenticationParams = requireArguments().let { bundle ->
            if (Build.VERSION.SDK_INT >= 33) {
                bundle.getParcelable(TMAuthenticationParams::class.java.name, TMAuthenticationParams::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Parcelable>(TMAuthenticationParams::class.java.name) as? TMAuthenticationParams
            }
        }
        // Without authentication params, tmAuthenticationBuilder stays null.
        if (tmAuthenticationParams != null) {
            tmAuthenticationBuilder = getKoin().get(TMAuthentication.Builder::class) {
                parametersOf(tmAuthenticationParams)
            }
        }
        // The remaining setup runs in lifecycleScope, so it is cancelled if the fragment's
        // lifecycle is destroyed first.
        lifecycleScope.launch {
            // Runs before tmAuthentication is read below to derive the market domain.
            setAuthentication()
            // inject is lazy, so nothing is resolved until discoveryAPI is read on the next line.
            val discoveryAPI by inject<TMDiscoveryAPI>(
                parameters = { parametersOf(tmPrePurchase) }
            )
            tmDiscoveryAPI = discoveryAPI
            // Optional, so null is passed on to the country selector as is.
            tmPrePurchaseCountryConfiguration = requireArguments().let { bundle ->
                if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable(
                        TMPrePurchaseCountryConfiguration::class.java.name,
                        TMPrePurchaseCountryConfiguration::class.java
                    )
                } else {
                    @Suppress("DEPRECATION")
                    bundle.getParcelable<Parcelable>(TMPrePurchaseCountryConfiguration::class.java.name)
                        as? TMPrePurchaseCountryConfiguration
                }
            }
            CountrySelectorUtils.setCountrySelectorConfiguration(tmPrePurchaseCountryConfiguration)
            // Only a venue or an attraction sets an ID; any other entity leaves both IDs empty.
            when (val entity = tmPrePurchaseWebsiteConfiguration.abstractEntity) {
                is DiscoveryVenue -> venueID = entity.hostID
                is DiscoveryAttraction -> artistID = entity.hostID
                else -> {}
            }
            // A brand color from the configuration wins over the default status bar color.
            setBrandColor(tmPrePurchase.brandColor ?: ResourcesCompat.getColor(resources, R.color.tm_rebrand_status_bar_color, null))
            brandName = tmPrePurchaseWebsiteConfiguration.brandName ?: resources.getString(
                R.string.tm_app_name
            )
            homeActionDrawable = tmPrePurchase.brandToolBarActionIcon

            // First check the market of the authentication locale, else fall back to the website configuration.
            PrePurchaseSDK.currentMarketDomain = tmAuthentication?.configuration?.base?.localeString.toTMMarketDomain()
                ?: tmPrePurchaseWebsiteConfiguration.hostType
            // Must follow the assignment above, since the host depends on the market domain just
            // chosen.
            domain = viewModel.getDiscoveryHost(PrePurchaseSDK.currentMarketDomain)
            setProgressColor()
            // The web view is hidden and the progress bar shown before any setup or loading
            // starts.
            setWebViewVisibility(false)
            updateProgressBarVisibility(true)
            setupWebView()
            setupBaseToolbar()
            setToolbarNavigation()
            onScrollListener()
            setupCountrySelector()
            setObservers()
            setUpMenu()
            setListeners()
            setCollapsableListener()
            setIgniteLayoutVisibility()
            // Called after observers and listeners are registered.
            getDiscoveryDetails()
            setupMarketObserver()
        }
    }

    private fun setCollapsableListener() {
        offsetChangedListener =
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                Timber.i("XXX-PrePurchaseBaseFragment SDK OnOffsetChanged invoked")
                val totalScrollRange: Int = binding.appbar.totalScrollRange
                // verticalOffset runs from 0 (expanded) down to -totalScrollRange (collapsed), so
                // dividing by the negated range gives 0..1. For example, an offset of -50 with a
                // range of 200 gives 0.25.
                val changeInAlpha = verticalOffset.toFloat() / -(totalScrollRange)
                binding.globalDetailLayout.toolbarTitle.alpha =
                    changeInAlpha.coerceIn(0.0f, 1.0f)
            }
        offsetChangedListener?.let {
            binding.appbar.addOnOffsetChangedListener(it)
        }
    }

}
