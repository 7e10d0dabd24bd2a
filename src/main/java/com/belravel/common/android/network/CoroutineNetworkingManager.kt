/*
 * Fetches a feed with a GET on the IO dispatcher and turns the XML reply into a model object by
 * reflection. The Builder collects the URL, extra parameters and the two flags. fetchDataFromUrl
 * passes them to ConnectionFactory.getConnection with redirects followed, parses the body with
 * NodeFactory and calls the model type's public one-Node constructor. A non-2xx status or any
 * exception gives null instead of throwing.
 */
package com.belravel.common.android.network

import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.Node
import com.belravel.common.android.xml.NodeFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a feed off the main thread into the model that reads it: a class made from the feed's
 * XML Node.
 */
class CoroutineNetworkingManager private constructor(
    private val url: String,
    private val defaultParameters: Boolean,
    private val geoParameters: Boolean,
    private val parameters: MutableMap<String, String>
) {

    class Builder(private val url: String) {
        private var defaultParameters = false
        private var geoParameters = false
        private var parameters = mutableMapOf<String, String>()

        fun setDefaultParamaters(add: Boolean) = apply { defaultParameters = add }

        fun setGeoParamaters(add: Boolean) = apply { geoParameters = add }

        /**
         * The caller's map is stored as is; each fetch copies it into a new HashMap, so changes
         * made before a fetch are sent with it.
         */
        fun setParameters(parameters: MutableMap<String, String>) = apply { this.parameters = parameters }

        fun build() = CoroutineNetworkingManager(url, defaultParameters, geoParameters, parameters)
    }

    /**
     * The feed as the model type, or null when the request fails.
     */
    suspend fun <T> fetchDataFromUrl(type: Class<T>): T? = withContext(Dispatchers.IO) {
        try {
            val connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null,
                HashMap(parameters), true, defaultParameters, geoParameters)
            if (connection.successfulResponse()) {
                // This needs a public constructor taking exactly one Node. Without it,
                // getConstructor throws and the catch below turns it into null. An unparseable
                // body still reaches the constructor as an empty Node.
                type.getConstructor(Node::class.java).newInstance(NodeFactory.nodeFromBytes(connection.data))
            } else {
                null
            }
        } catch (e: Exception) {
            DLog.e("Could not load $url", e)
            null
        }
    }
}
