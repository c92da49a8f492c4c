/*
 * Turns a string map into an object of the requested class by serializing the map to JSON and
 * parsing that JSON back with Gson.
 */
package com.i18n.mobile.track.plugin.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtil {
    private val gson: Gson = GsonBuilder().create()
    fun mapToJson(map: Map<String, String>?): String? {
        // A new Gson with complex map key serialization is built on each call.
        return GsonBuilder().enableComplexMapKeySerialization().create().toJson(map)
    }

    fun <T> fromJson(jsonStr: String?, type: Class<T>?): T? {
        return gson.fromJson(jsonStr, type)
    }

    fun <T> fromMap(map: Map<String, String>?, type: Class<T>?): T? {
        return fromJson(mapToJson(map), type)
    }
}
