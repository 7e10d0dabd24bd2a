package com.dranotix.prepurchase.base

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.dranotix.discoveryapi.enums.DiscoveryAPIError
import com.dranotix.discoveryapi.models.DiscoveryAbstractEntity
import com.dranotix.discoveryapi.models.DiscoveryAttraction
import com.dranotix.discoveryapi.utils.extractIDFromParameterURL
import com.dranotix.discoveryapi.utils.getPathValue
import com.dranotix.discoveryapi.utils.isAttraction
import com.dranotix.discoveryapi.utils.isVenue
import com.dranotix.prepurchase.BaseFragment
import com.dranotix.prepurchase.LocationUpdate
import com.dranotix.prepurchase.R
import com.dranotix.prepurchase.TMPrePurchaseWebsiteConfiguration
import com.dranotix.prepurchase.action.TMDiscoveryState
import com.dranotix.prepurchase.data.EventDetail
import com.dranotix.prepurchase.internal.PrePurchaseDataStore
import com.dranotix.prepurchase.internal.extensions.showErrorDialog
import com.dranotix.prepurchase.util.setScrollBehavior
import com.dranotix.prepurchase.util.updateMaxWidth
import com.dranotix.prepurchase.viewmodel.PrePurchaseSDK
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import timber.log.Timber

private const val URL_ARTIST = "/artist/"
private const val URL_VENUE = "/venue/"
private const val URL_EVENT = "/event/"
private const val NO_TOP_MARGIN = 0
private const val MAX_WIDTH_NAME = 15

class PrePurchaseBaseFragment : BaseFragment(), LocationUpdate, MenuProvider {
    companion object {
        fun newInstance(): Fragment = PrePurchaseBaseFragment()
    }

    private var errorDialog: AlertDialog? = null
    private var heroTarget: BitmapImageViewTarget? = null
    internal var clearHistory = false
    internal lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration
    internal var isHome = false
    internal lateinit var domain: String

    private var expandAppBar = false
    private var venueID: String? = ""
    private var artistID: String? = ""
    private var brandColor: Int = Color.parseColor("#1f262d")

    /**
     * Opens the event details for the event ID found in the intercepted URL.
     */
    private fun interceptEvent(eventUrl: Pair<TMDiscoveryState, String>) {
        val (_, url) = eventUrl
        // A URL without an event segment gives an empty ID, which leads to the error dialog
        // instead of event details.
        val eventId = url.getPathValue(URL_EVENT).orEmpty()
        val eventCountry = PrePurchaseSDK.currentMarketDomain.name
        val eventDetail = EventDetail(
            eventId,
            eventCountry
        )
        // The web view is shown and the progress bar hidden before branching, so the error path
        // also leaves no spinner.
        setWebViewVisibility(true)
        updateProgressBarVisibility(false)
        if (eventId.isNotEmpty()) {
            getViewModel().openEventDetails(eventDetail)
        } else {
            displayErrorDialog(Pair(Exception(getString(R.string.could_not_load_event_details)), DiscoveryAPIError.EventDetails))
        }
    }

    private fun hideCountrySelector() {
        binding.countryPickerLayout.ivCountrySelector.visibility = View.GONE
        binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
    }

    /**
     * Shows the toolbar title for browsing and hides the hero and the country selector.
     */
    private fun setBrowsingView(title: String) {
        // Collapsing is animated. cleanUpHero collapses it again, which has no further effect when
        // it is already collapsed.
        binding.appbar.setExpanded(false, true)
        setScrollBehavior(binding, false)
        with(binding.countryPickerLayout) {
            ivTmLogo.visibility = View.GONE
            toolbarTitle.text = title
            toolbarTitle.visibility = View.VISIBLE
        }
        hideCountrySelector()
        cleanUpHero()
        getViewModel().updateMenuVibility(false)
        Timber.i("XXX-PrePurchaseFragment setBrowsingView")
        shouldShowICCPHeader(PrePurchaseSDK.currentMarketDomain)
    }

    private fun cleanUpHero() {
        // Nulling both IDs makes checkIfNewId treat the next venue or artist URL as new.
        artistID = null
        venueID = null
        binding.globalDetailLayout.toolbarTitle.text = null
        binding.collapsingHero.tvHeroTitle.text = null
        binding.collapsingHero.ivIgniteHeroImage.setImageDrawable(null)
        binding.appbar.setExpanded(false, true)
    }

    private fun loadDiscoveryInterceptedUrl(url: String) {
        binding.discoveryLayout.discoveryWebView.loadInterceptedPage(url)
    }

    private fun shouldExpandHero() {
        // The hero expands only on artist or venue detail pages. A pending flag survives other
        // pages until one of those is reached.
        if (expandAppBar && (
                getViewModel().currentPage == TMDiscoveryState.BrowsingArtistDetailsPage ||
                    getViewModel().currentPage == TMDiscoveryState.BrowsingVenueDetailsPage
                )
        ) {
            setWebViewTopMargin(NO_TOP_MARGIN)
            setScrollBehavior(binding, true)
            binding.appbar.setExpanded(expandAppBar, true)
            // Resetting here keeps later calls from re-expanding the app bar until loadDiscovery
            // sets the flag again.
            expandAppBar = false
        }
    }

    private fun shouldClearHistory() {
        if (clearHistory) {
            // The flag is cleared before clearing history, so history is cleared only once per
            // request.
            clearHistory = false
            binding.discoveryLayout.discoveryWebView.clearHistory()
        }
    }

    private fun setWebViewTopMargin(topMargin: Int) {
        val params =
            binding.discoveryLayout.root.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = topMargin
        // Reassigning the params applies the new margin, because changing the field alone does not
        // request a layout.
        binding.discoveryLayout.root.layoutParams = params
    }

    /**
     * Reads the venue or artist ID from the URL path and loads its details.
     */
    private fun getLegacyID(urlPathId: Pair<TMDiscoveryState, String>) {
        val (_, path) = urlPathId
        // An empty path loads nothing and leaves both IDs as they were.
        if (path.count() > 0) {
            binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
            if (isVenue(path)) {
                venueID = path.getPathValue(URL_VENUE)?.extractIDFromParameterURL() ?: ""
                // Exactly one of venueID and artistID is kept non-null. A path with no ID leaves
                // an empty string, not null.
                artistID = null
                getDiscoveryDetails()
            } else {
                artistID = path.getPathValue(URL_ARTIST)?.extractIDFromParameterURL() ?: ""
                venueID = null
                getDiscoveryDetails()
            }
        }
    }

    private fun checkIfNewId(url: String) {
        if (isVenue(url)) {
            val urlVenueID = url.getPathValue(URL_VENUE)?.extractIDFromParameterURL() ?: ""
            // Only a non-empty ID that differs from the current one triggers a lookup. A repeated
            // URL for the same venue does nothing.
            if (urlVenueID != venueID && urlVenueID.isNotEmpty()) {
                artistID = null
                venueID = urlVenueID
                retrieveEntityDetails(urlVenueID)
            }
        } else if (isAttraction(url)) {
            // In this branch, urlVenueID holds the artist ID taken from the URL_ARTIST segment.
            val urlVenueID = url.getPathValue(URL_ARTIST)?.extractIDFromParameterURL() ?: ""
            if (urlVenueID != artistID && urlVenueID.isNotEmpty()) {
                venueID = null
                artistID = urlVenueID
                retrieveEntityDetails(urlVenueID)
            }
        }
    }

    private fun retrieveEntityDetails(urlVenueID: String) {
        val discoveryAbstractEntity = getViewModel().getAbstractEntity(urlVenueID)
        // The custom domain is set before either branch, so the cached path and the fetched path
        // both use it.
        binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
        // a cached entity of the current market is reused, otherwise the details are fetched
        if (discoveryAbstractEntity?.tmMarketDomain == PrePurchaseSDK.currentMarketDomain) {
            getViewModel().updateCurrentAbstractEntity(discoveryAbstractEntity)
        } else {
            getDiscoveryDetails()
        }
    }

    private fun loadDiscovery(abstractEntity: DiscoveryAbstractEntity) {
        binding.appbar.setExpanded(false, true)
        getViewModel().setAbstractEntity(abstractEntity)
        setUpHero(abstractEntity)
        // hostID wins when it is non-empty, otherwise discoveryID is used. When both are missing
        // the ID is an empty string.
        val discoveryID =
            if (abstractEntity.hostID.isNullOrEmpty()) abstractEntity.discoveryID ?: ""
            else abstractEntity.hostID
                ?: tmPrePurchaseWebsiteConfiguration.abstractEntity?.hostID ?: ""
        // This is a one-shot flag. shouldExpandHero consumes it and resets it, so the hero expands
        // once per loaded entity.
        expandAppBar = true
        if (abstractEntity is DiscoveryAttraction) {
            loadDiscoveryArtist(discoveryID, brandColor)
        } else {
            loadDiscoveryVenue(discoveryID, brandColor)
        }
    }

    private fun setUpHero(abstractEntity: DiscoveryAbstractEntity) {
        var imageURL: String? = null
        if (abstractEntity is DiscoveryAttraction) {
            imageURL = abstractEntity.prismicImage
                ?: abstractEntity.imageMetadataList?.firstOrNull()?.url
        } else {
            imageURL = getViewModel().getVenueImgSrcURL(requireContext())
        }
        adjustTitleMargin(abstractEntity)
        setHeroGlideTarget(abstractEntity)
        // heroTarget was assigned just above by setHeroGlideTarget, so the !! cannot see null
        // here.
        getGlide()
            .asBitmap()
            .load(imageURL)
            .error(R.drawable.venue_img)
            .apply(RequestOptions.noTransformation())
            .into(heroTarget!!)
        // A second request loads the same image blurred, with a radius of 100, into the blur layer
        // behind the sharp hero.
        val options = RequestOptions()
        options.transform(BlurTransformation(100))
        getGlide()
            .setDefaultRequestOptions(options)
            .load(imageURL)
            .error(R.drawable.venue_img)
            .into(binding.collapsingHero.ivIgniteHeroImageBlur)

        binding.globalDetailLayout.toolbarTitle.apply {
            // A null name becomes an empty string in the accessibility text. The toolbar text
            // itself may stay null.
            contentDescription = getString(R.string.title_description, abstractEntity.name ?: "")
            text = abstractEntity.name
        }
        binding.collapsingHero.tvHeroTitle.apply {
            contentDescription =
                getString(R.string.hero_title_description, abstractEntity.name ?: "")
            text = abstractEntity.name ?: ""
        }
        setScrollBehavior(binding, true)
        setWebViewTopMargin(NO_TOP_MARGIN)
    }

    private fun setHeroGlideTarget(abstractEntity: DiscoveryAbstractEntity) {
        heroTarget = object : BitmapImageViewTarget(binding.collapsingHero.ivIgniteHeroImage) {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                super.onResourceReady(resource, transition)
                binding.collapsingHero.ivIgniteHeroImage.apply {
                    contentDescription =
                        getString(R.string.image_description, abstractEntity.name ?: "")
                    setImageBitmap(resource)
                }
            }
        }
    }

    private fun adjustTitleMargin(abstractEntity: DiscoveryAbstractEntity) {
        // long names get a limited hero title width
        val textSize = if ((abstractEntity.name?.length ?: 0) > MAX_WIDTH_NAME) {
            resources.getDimension(R.dimen.dimen_240)
        } else {
            0f
        }
        updateMaxWidth(binding.collapsingHero.tvHeroTitle, textSize.toInt())
    }

    /**
     * Shows the error retrieving data dialog for the given error.
     */
    private fun displayErrorDialog(
        message
        : Pair<Exception, DiscoveryAPIError>
    ) {
        // The dialog is kept in a field so the button callback can dismiss this same instance.
        errorDialog = showErrorDialog(
            this,
            message.second.name,
            R.string.sorry,
            R.string.error_retrieving_data,
            R.string.tm_ok,
            message.first.message,
            { _, _ ->
                errorDialog?.dismiss()
                // The error is logged only when the user dismisses the dialog with the button.
                Timber.w(message.first, message.second.name)
            }
        )
        errorDialog?.show()
    }

    /**
     * In the TM app home page, watches whether the country dialog feature was interacted with.
     */
    private fun checkDialogDismissal() {
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && isHome) {
            // The collection is tied to the view lifecycle, so it stops when the view is
            // destroyed. Each emission updates the pointer's visibility.
            viewLifecycleOwner.lifecycleScope.launch {
                getViewModel().isNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_DIALOG_KEY_BOOLEAN)
                    .collectLatest { isInteracted ->
                        binding.countryPickerLayout.pointerLayout.root.visibility =
                            if (isInteracted) View.GONE else View.VISIBLE
                    }
            }
        }
    }
}
