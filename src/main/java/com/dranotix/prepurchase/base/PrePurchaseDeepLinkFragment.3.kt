package com.dranotix.prepurchase.base

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Parcelable
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.Insets
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.appbar.AppBarLayout
import com.dranotix.authenticationsdk.TMAuthentication
import com.dranotix.discoveryapi.TMDiscoveryAPI
import com.dranotix.discoveryapi.models.DiscoveryAbstractEntity
import com.dranotix.discoveryapi.models.DiscoveryAttraction
import com.dranotix.discoveryapi.models.DiscoveryVenue
import com.dranotix.foundation.entity.TMAuthenticationParams
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.TMPrePurchase
import com.dranotix.prepurchase.TMPrePurchaseCountryConfiguration
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.exception.TmInvalidConfigurationException
import com.dranotix.prepurchase.util.CountrySelectorUtils
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import timber.log.Timber

class PrePurchaseDeepLinkFragment : BaseFragment(), LocationUpdate, MenuProvider {

    private lateinit var tmDiscoveryAPI: TMDiscoveryAPI
    private lateinit var tmPrePurchase: TMPrePurchase
    private lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration
    private var tmAuthenticationParams: TMAuthenticationParams? = null
    private var artistID: String = ""
    private var venueID: String = ""

    private var deepLinkPath: String? = null
    /**
     * This is the default brand color; getExtras replaces it.
     */
    private var brandColor: Int = Color.parseColor("#1f262d")
    private var tmPrePurchaseCountryConfiguration: TMPrePurchaseCountryConfiguration? = null
    private var homeActionDrawable: Int? = null
    private var tmAuthenticationBuilder: TMAuthentication.Builder? = null
    private lateinit var offsetChangedListener: AppBarLayout.OnOffsetChangedListener
    private var statusBarInsets: Insets? = null
    private var domain: String? = null

    private var brandName: String? = null

    private fun setFont() {
        val context: Context = requireContext()
        val isTmApp: Boolean = PrePurchaseSDK.checkIfTmApp(context)
        // The OpenSans fonts are applied only when the host is not the TM app; otherwise the
        // layout's own typefaces stay.
        if (!isTmApp) {
            val boldTypeface: Typeface = Typeface.createFromAsset(resources.assets, "fonts/OpenSans-SemiBold.ttf")
            val regularTypeface: Typeface = Typeface.createFromAsset(resources.assets, "fonts/OpenSans-Regular.ttf")
            binding.globalDetailLayout.toolbarTitle.typeface = regularTypeface
            binding.collapsingHero.tvHeroTitle.typeface = boldTypeface
        }
    }

    private fun shouldFitSystemUI(shouldFit: Boolean) {
        Timber.i("XXX-PrePurchaseDeepLinkFragment SDK Should Window fit Decor: $shouldFit")
        // activity is null once the fragment is detached, and then this call does nothing.
        activity?.window?.let { WindowCompat.setDecorFitsSystemWindows(it, shouldFit) }
    }


    private fun adjustToFitSystemUI() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.toolbarPrepurchase) { view, windowInsets ->
            statusBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())

            val params = binding.discoveryLayout.discoveryWebView.layoutParams as ViewGroup.MarginLayoutParams
            val paramsToolBar = binding.toolbarPrepurchase.layoutParams as ViewGroup.MarginLayoutParams

            val iccpHeaderLayoutParams: ViewGroup.LayoutParams = binding.discoveryLayout.iccpHomePageHeaderView.layoutParams
            // The header's height mirrors the toolbar's layout height, so the two stay aligned.
            iccpHeaderLayoutParams.height = paramsToolBar.height
            binding.discoveryLayout.iccpHomePageHeaderView.layoutParams = iccpHeaderLayoutParams

            params.bottomMargin =
                    navigationBarInsets.bottom //keeping the web view above the navigation bar
            binding.discoveryLayout.discoveryWebView.layoutParams = params
            // The status bar insets are kept in a field. If they are absent, the toolbar gets no
            // top margin.
            paramsToolBar.topMargin =
                    statusBarInsets?.top ?: 0 //shifting the toolbar to below the status bar
            view.layoutParams = paramsToolBar

            // Consuming the insets stops them from being dispatched further, so child views get no
            // inset padding of their own.
            WindowInsetsCompat.CONSUMED
        }
    }


    private fun getExtras() {
        // API 33 and later use the typed getParcelable; older versions use the untyped call with a
        // safe cast. A missing or wrongly typed value becomes null and throws
        // TmInvalidConfigurationException, so this argument is required.
        val prepurchaseData = (if (Build.VERSION.SDK_INT >= 33) {
            requireArguments().getParcelable(TMPrePurchase::class.java.name, TMPrePurchase::class.java)
        } else {
            requireArguments().getParcelable<Parcelable>(TMPrePurchase::class.java.name) as? TMPrePurchase
        }) ?: throw TmInvalidConfigurationException()

        tmPrePurchase = prepurchaseData

        val tmpPrepurchaseWebsiteConfigurationData = (if (Build.VERSION.SDK_INT >= 33) {
            requireArguments().getParcelable(TMPrePurchaseWebsiteConfiguration::class.java.name, TMPrePurchaseWebsiteConfiguration::class.java)
        } else {
            requireArguments().getParcelable<Parcelable>(TMPrePurchaseWebsiteConfiguration::class.java.name) as? TMPrePurchaseWebsiteConfiguration
        }) ?: throw TmInvalidConfigurationException()

        tmPrePurchaseWebsiteConfiguration = tmpPrepurchaseWebsiteConfigurationData


        // This must come after both required arguments are read, because the injected API is built
        // from their key and host type.
        tmDiscoveryAPI = inject<TMDiscoveryAPI> { parametersOf(tmPrePurchase.discoveryAPIKey, tmPrePurchaseWebsiteConfiguration.hostType) }.value


        tmAuthenticationParams = if (Build.VERSION.SDK_INT >= 33) {
            requireArguments().getParcelable(TMAuthenticationParams::class.java.name, TMAuthenticationParams::class.java)
        } else {
            requireArguments().getParcelable<Parcelable>(TMAuthenticationParams::class.java.name) as? TMAuthenticationParams
        }

        // The builder is created only when authentication params were passed; otherwise it stays
        // null.
        tmAuthenticationParams?.let { authParams ->
            tmAuthenticationBuilder = get<TMAuthentication.Builder> { parametersOf(authParams) }
        }

        tmPrePurchaseCountryConfiguration = if (Build.VERSION.SDK_INT >= 33) {
            requireArguments().getParcelable(TMPrePurchaseCountryConfiguration::class.java.name, TMPrePurchaseCountryConfiguration::class.java)
        } else {
            requireArguments().getParcelable<Parcelable>(TMPrePurchaseCountryConfiguration::class.java.name) as? TMPrePurchaseCountryConfiguration
        }

        // This writes shared state on CountrySelectorUtils. A missing configuration assigns null
        // and clears any earlier value.
        CountrySelectorUtils.countrySelectorConfiguration = tmPrePurchaseCountryConfiguration

        val discoveryObject: DiscoveryAbstractEntity? = tmPrePurchaseWebsiteConfiguration.abstractEntity

        if (discoveryObject != null) {
            // Only a venue or an attraction sets an ID, and at most one of them. Any other entity
            // leaves both IDs as empty strings.
            when (discoveryObject) {
                /**
                 * if the DiscoveryObject instance is of type DiscoveryVenue
                 */
                is DiscoveryVenue -> {
                    // Prefer the venue's host ID, falling back to its discovery ID.
                    venueID = discoveryObject.hostID ?: discoveryObject.discoveryID
                }
                /**
                 * if the DiscoveryObject instance is of type DiscoveryAttraction
                 */
                is DiscoveryAttraction -> {
                    // Prefer the attraction's host ID, falling back to its discovery ID.
                    artistID = discoveryObject.hostID ?: discoveryObject.discoveryID
                }
            }

        }

        this.deepLinkPath = tmPrePurchaseWebsiteConfiguration.deepLinkPath
        // Falls back to the resource status bar color when no brand color is configured.
        setBrandColor(tmPrePurchase.brandColor ?: ResourcesCompat.getColor(resources, R.color.tm_rebrand_status_bar_color, null))

        // Falls back to the app name string when no brand name is configured.
        brandName = tmPrePurchaseWebsiteConfiguration.brandName ?: resources.getString(R.string.tm_app_name)
        homeActionDrawable = tmPrePurchase.brandToolBarActionIcon

        updateBrowsingMarket(tmPrePurchaseWebsiteConfiguration.hostType)
        domain = viewModel.getDiscoveryHost(tmPrePurchaseWebsiteConfiguration.hostType)
    }

    private fun setCollapsableListener() {
        offsetChangedListener =
            AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
                Timber.i("XXX-PrePurchaseBaseFragment SDK OnOffsetChanged invoked")

                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses. For example, an offset of -150 with a scroll range of 300 gives alpha
                // 0.5. coerceIn keeps the result within 0..1.
                val collapsingAlpha =
                    (-verticalOffset / (binding.appbar.totalScrollRange.toFloat())).coerceIn(0f, 1f)
                binding.globalDetailLayout.toolbarTitle.alpha = collapsingAlpha

            }

        binding.appbar.addOnOffsetChangedListener(offsetChangedListener)
    }

}
