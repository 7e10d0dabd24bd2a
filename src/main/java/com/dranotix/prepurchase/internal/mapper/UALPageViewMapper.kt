package com.dranotix.prepurchase.internal.mapper

import com.github.wnameless.json.flattener.JsonFlattener
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads a page view of the pages' analytics into one flat map with dotted keys.
 */
class UALPageViewMapper {

    @Throws(JSONException::class)
    fun jsonStringToMap(json: String): Map<String, Any?> = JsonFlattener.flattenAsMap(JSONObject(json).toString())
}
