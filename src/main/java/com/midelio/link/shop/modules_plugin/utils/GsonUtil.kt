/*
 * Wraps one shared Gson for object and JSON conversion, plus helpers turning a string map into
 * JSON, mapping it onto a class, or parsing text to a JsonObject.
 */
package com.midelio.link.shop.modules_plugin.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.lang.reflect.Type

object GsonUtil {
    private val gson: Gson = GsonBuilder().create()

    fun <T> fromJson(
        jsonStr: String?,
        type: Class<T>?
    ): T? {
        return gson.fromJson(jsonStr, type)
    }

    fun <T> fromJson(
        jsonStr: String?,
        type: Type?
    ): T? {
        return gson.fromJson<T>(jsonStr, type)
    }

    fun toJson(
        entity: Any?,
        type: Type?
    ): String? {
        return gson.toJson(entity, type)
    }

    fun mapToJson(map: Map<String?, String?>?): String? {
        // Builds a fresh Gson per call, separate from the shared one, with complex map keys
        // enabled.
        return GsonBuilder().enableComplexMapKeySerialization().create()
            .toJson(map)
    }

    fun <T> fromMap(
        map: Map<String?, String?>?,
        type: Class<T>?
    ): T? {
        return fromJson(mapToJson(map), type)
    }

    fun toJson(entity: Any?): String? {
        return gson.toJson(entity)
    }

    fun toGsonObject(jsonStr: String): JsonObject {
        // Throws if the text is valid JSON but not an object, such as an array.
        return JsonParser().parse(jsonStr).asJsonObject
    }
}
