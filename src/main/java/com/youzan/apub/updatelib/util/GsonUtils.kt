/*
 * One Gson, built once and shared by every call, turns objects into JSON and back under the naming
 * policy noted on the object.
 */
package com.youzan.apub.updatelib.util

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

/** JSON as the update gateway writes it: field names in lower case with underscores. */
object GsonUtils {
    /**
     * Under this policy a property named versionName is written and read as version_name.
     */
    private val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    fun toJson(src: Any?): String = gson.toJson(src)

    /**
     * Callers cast the result to the type they asked for.
     */
    fun fromJson(json: String, type: Type): Any? = gson.fromJson(json, type)
}
