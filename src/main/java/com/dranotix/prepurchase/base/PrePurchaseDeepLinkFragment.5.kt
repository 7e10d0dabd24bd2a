package com.dranotix.prepurchase.base

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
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

class PrePurchaseDeepLinkFragment : BaseFragment(), LocationUpdate, MenuProvider {

    companion object {
        fun newInstance(): Fragment {
            return PrePurchaseDeepLinkFragment()
        }
    }

    lateinit var domain: String

    private lateinit var tmPrePurchaseWebsiteConfiguration: TMPrePurchaseWebsiteConfiguration

    private var artistID: String? = ""
    private var venueID: String? = ""
    private var brandColor: Int = Color.parseColor("#1f262d")
    var isHome = false
    var clearHistory = false

    private var expandAppBar = false

    private var heroTarget: BitmapImageViewTarget? = null

    private var errorDialog: AlertDialog? = null

    private fun interceptEvent(pair: Pair<TMDiscoveryState, String>) {
        val eventId = getPathValue(pair.second, "/event/") ?: ""
        val eventDetail = EventDetail(
            eventId,
            PrePurchaseSDK.currentMarketDomain.name
        )
        // The web view is shown and the spinner hidden before the empty-ID check, so the error
        // path does not leave the progress bar visible.
        setWebViewVisibility(true)
        updateProgressBarVisibility(false)
        if (eventId.isEmpty()) {
            displayErrorDialog(Pair(Exception(getString(R.string.could_not_load_event_details)), DiscoveryAPIError.EventDetails))
            return
        }

        viewModel.openEventDetails(eventDetail)
    }

    private fun hideCountrySelector() {
        binding.countryPickerLayout.ivCountrySelector.visibility = View.GONE
        binding.countryPickerLayout.pointerLayout.root.visibility = View.GONE
    }

    private fun loadDiscoveryInterceptedUrl(pageId: String) {
        binding.discoveryLayout.discoveryWebView.loadInterceptedPage(pageId)
    }

    private fun setBrowsingView(headerTitle: String) {
        // Collapses the app bar and stops it scrolling so browsing pages show only the toolbar
        // title.
        binding.appbar.setExpanded(false, true)
        setScrollBehavior(binding, scroll = false)
        binding.countryPickerLayout.apply {
            ivTmLogo.visibility = View.GONE
            toolbarTitle.text = headerTitle
            toolbarTitle.visibility = View.VISIBLE
            hideCountrySelector()
        }
        cleanUpHero()
        viewModel.updateMenuVibility(false)
        Timber.i("XXX-PrePurchaseDeepLinkFragment setBrowsingView")
        shouldShowICCPHeader(PrePurchaseSDK.currentMarketDomain)
    }

    private fun cleanUpHero() {
        // Clearing both IDs makes the next artist or venue URL count as new in checkIfNewId.
        artistID = null
        venueID = null
        // There might be a better place for this troubleshoot
        binding.globalDetailLayout.toolbarTitle.text = null
        binding.collapsingHero.tvHeroTitle.text = null
        binding.collapsingHero.ivIgniteHeroImage.setImageDrawable(null)
        binding.appbar.setExpanded(false, true)
    }

    private fun shouldExpandHero() {
        // One-shot: the flag is reset after expanding, so later calls do nothing until
        // loadDiscovery sets it again.
        if(expandAppBar
            && (viewModel.currentPage == TMDiscoveryState.BrowsingArtistDetailsPage
                    || viewModel.currentPage == TMDiscoveryState.BrowsingVenueDetailsPage)){
            setWebViewTopMargin(0)
            setScrollBehavior(binding, scroll = true)
            binding.appbar.setExpanded(expandAppBar, true)
            expandAppBar = false
        }
    }

    private fun shouldClearHistory() {
        // Reset before clearing so the history is wiped only once per request.
        if (clearHistory) {
            clearHistory = false
            binding.discoveryLayout.discoveryWebView.clearHistory()
        }
    }

    private fun setWebViewTopMargin(topMargin: Int) {
        val layoutParams = binding.discoveryLayout.root.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topMargin
        // Reassigning the params is what makes the view apply the new margin.
        binding.discoveryLayout.root.layoutParams = layoutParams
    }

    /**
     * Any non-empty URL that is not a venue is treated as an artist. A missing ID becomes an empty
     * string, and the other kind of ID is cleared so checkIfNewId compares against the right one.
     */
    private fun getLegacyID(pair: Pair<TMDiscoveryState, String>) {
        if (pair.second.isNotEmpty()) {
            binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
            if (pair.second.isVenue()) {
                venueID = getPathValue(pair.second, "/venue/")?.let { extractIDFromParameterURL(it) } ?: ""
                artistID = null
                getDiscoveryDetails()
            } else {
                artistID = getPathValue(pair.second, "/artist/")?.let { extractIDFromParameterURL(it) } ?: ""
                venueID = null
                getDiscoveryDetails()
            }
        }
    }

    /**
     * Refetches only when the URL carries a non-empty ID that differs from the current one, so
     * revisiting the same artist or venue does not reload its details.
     */
    private fun checkIfNewId(url: String) {
        if (url.isVenue()) {
            val urlVenueID = getPathValue(url, "/venue/")?.let { extractIDFromParameterURL(it) } ?: ""

            if (urlVenueID != venueID && urlVenueID.isNotEmpty()) {
                artistID = null
                venueID = urlVenueID
                retrieveEntityDetails(urlVenueID)
            }
        } else if (isAttraction(url)) {
            val urlAttractionID = getPathValue(url, "/artist/")?.let { extractIDFromParameterURL(it) } ?: ""
            if (urlAttractionID != artistID && urlAttractionID.isNotEmpty()) {
                venueID = null
                artistID = urlAttractionID
                retrieveEntityDetails(urlAttractionID)
            }
        }
    }

    private fun retrieveEntityDetails(urlVenueID: String) {
        val entity = viewModel.getAbstractEntity(urlVenueID)
        binding.discoveryLayout.discoveryWebView.setCustomDomain(domain)
        // A cached entity is reused only if it belongs to the current market domain; otherwise
        // details are fetched again.
        if (entity?.tmMarketDomain== PrePurchaseSDK.currentMarketDomain) {
            viewModel.updateCurrentAbstractEntity(entity)
        } else {
            getDiscoveryDetails()
        }
    }

    private fun loadDiscovery(abstractEntity: DiscoveryAbstractEntity) {
        binding.appbar.setExpanded(false,true)
        viewModel.setAbstractEntity(abstractEntity)
        setUpHero(abstractEntity)

        // Prefers the host ID, then the discovery ID, and falls back to an empty string.
        val entityID = if (!abstractEntity.hostID.isNullOrEmpty()) {
            abstractEntity.hostID ?: tmPrePurchaseWebsiteConfiguration.abstractEntity?.hostID ?: ""
        } else {
            abstractEntity.discoveryID ?: ""
        }

        // Consumed once by shouldExpandHero, which expands the hero only on artist or venue pages.
        expandAppBar = true

        //TODO: The "else" is for venues temporarily. The better way would be venue.isVenue..
        if (abstractEntity is DiscoveryAttraction) {
            loadDiscoveryArtist(entityID, brandColor)
        } else {
            loadDiscoveryVenue(entityID, brandColor)
        }
    }

    private fun setUpHero(abstractEntity: DiscoveryAbstractEntity) {
        val imageUrl = if (abstractEntity is DiscoveryAttraction) {
            abstractEntity.prismicImage ?: abstractEntity.imageMetadataList?.firstOrNull()?.url
        } else {
            viewModel.getVenueImgSrcURL(requireContext())
        }

        adjustTitleMargin(abstractEntity)
        setHeroGlideTarget(abstractEntity)
        // The sharp image opts out of transformations because a previous call may have left the
        // blur as Glide's default options on this request manager; heroTarget must already be
        // assigned by setHeroGlideTarget.
        glide.asBitmap()
            .load(imageUrl)
            .error(R.drawable.venue_img)
            .apply(RequestOptions.noTransformation())
            .into(heroTarget!!)

        // Blurred image
        val requestOptions = RequestOptions()
        requestOptions.transform(BlurTransformation(100))

        // Setting the blur as default options affects later loads through the same manager, which
        // is why the sharp load above asks for no transformation.
        glide.setDefaultRequestOptions(requestOptions)
            .load(imageUrl)
            .error(R.drawable.venue_img)
            .into(binding.collapsingHero.ivIgniteHeroImageBlur)

        // Set up titles
        binding.globalDetailLayout.toolbarTitle.let {
            it.contentDescription =
                getString(R.string.title_description, abstractEntity.name ?: "")
            it.text = abstractEntity.name
        }

        binding.collapsingHero.tvHeroTitle.let {
            it.contentDescription =
                getString(R.string.hero_title_description, abstractEntity.name ?: "")
            it.text = abstractEntity.name ?: ""
        }

        setScrollBehavior(binding, scroll = true)
        setWebViewTopMargin(0)
    }

    private fun adjustTitleMargin(abstractEntity: DiscoveryAbstractEntity) {
        // Limits the hero title width when the name is longer than 15 characters
        val margin = if ((abstractEntity.name?.length ?: 0) > 15) {
            resources.getDimension(R.dimen.dimen_240)
        } else 0F
        updateMaxWidth(binding.collapsingHero.tvHeroTitle, margin.toInt())
    }

    private fun displayErrorDialog(pair: Pair<Exception, DiscoveryAPIError>) {
        // The reference is kept so the button listener can dismiss this same dialog; the title is
        // the error enum's name.
        errorDialog = showErrorDialog(
            fragment = this,
            title = pair.second.name,
            label = R.string.sorry,
            dialogMessage = R.string.error_retrieving_data,
            buttonText = R.string.tm_ok,
            spannableMessage = pair.first.message,
            listener = { _, _ -> errorDialog?.dismiss() }
        )
        errorDialog?.show()
    }

    private fun checkDialogDismissal() {
        // Runs only inside the TM app on the home screen. Collection is tied to the view
        // lifecycle, and the pointer stays hidden once the country dialog has been interacted
        // with.
        if (PrePurchaseSDK.checkIfTmApp(requireContext()) && isHome) {
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.isNewFeatureInteracted(PrePurchaseDataStore.COUNTRY_DIALOG_KEY_BOOLEAN)
                    .collectLatest { isInteracted ->
                        binding.countryPickerLayout.pointerLayout.root.visibility =
                            if (isInteracted) View.GONE else View.VISIBLE
                    }
            }
        }
    }
}
