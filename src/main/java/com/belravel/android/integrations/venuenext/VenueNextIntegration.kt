/*
 * Keeps, for the life of the process, which organisation and team instance in-venue ordering works
 * against. Both names read null until initVenueNext has run.
 */
package com.belravel.android.integrations.venuenext

import android.app.Application
import android.util.Log

/**
 * In-venue ordering: the organisation and team instance the app orders from.
 */
object VenueNextIntegration {

    var organizationName: String? = null
        private set
    var teamInstanceName: String? = null
        private set

    /**
     * Each call replaces both names; the application is used only to log its package name.
     */
    fun initVenueNext(organizationName: String, teamInstanceName: String, application: Application) {
        this.organizationName = organizationName
        this.teamInstanceName = teamInstanceName
        Log.d("VenueNext", "Ordering for $organizationName / $teamInstanceName in ${application.packageName}")
    }
}
