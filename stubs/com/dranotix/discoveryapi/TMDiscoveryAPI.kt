// Stand-in for the ticket vendor's discovery API (not available here): a small client of the stand-in server's
// discovery entities (discovery/attractions/<id>.json, discovery/venues/<id>.json).
package com.dranotix.discoveryapi

import com.dranotix.discoveryapi.enums.TMMarketDomain
import com.dranotix.discoveryapi.models.DiscoveryAttraction
import com.dranotix.discoveryapi.models.DiscoveryVenue
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.net.HttpURLConnection
import java.net.URL

class TMDiscoveryAPI(private val baseUrl: String, private val apiKey: String, val market: TMMarketDomain) {

    suspend fun getAttraction(id: String): DiscoveryAttraction? = fetch("attractions/$id", DiscoveryAttraction::class.java)

    suspend fun getVenue(id: String): DiscoveryVenue? = fetch("venues/$id", DiscoveryVenue::class.java)

    /** The entity, or null when the server has none or can't be reached. */
    private suspend fun <T> fetch(path: String, type: Class<T>): T? = withContext(Dispatchers.IO) {
        try {
            val connection = URL("${baseUrl}discovery/$path?apikey=$apiKey&locale=${market.name}").openConnection() as HttpURLConnection
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                Gson().fromJson(connection.inputStream.reader().readText(), type)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
}
