/*
 * Parcelable tracking event with an ID, string parameters and a page type; only a null eventId is
 * reported as a missing parameter.
 */
package com.i18n.mobile.track.plugin.protocol

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class INTrackEventParam (
    var eventId: String?,
    var parameter: HashMap<String, String>?,
    var pageType: String?,
): Parcelable {

    fun checkHasNullParam():Boolean{
        return eventId == null
    }

}
