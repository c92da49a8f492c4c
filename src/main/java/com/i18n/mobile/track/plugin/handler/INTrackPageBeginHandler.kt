/*
 * Page-entry variant of INTrackPageHandle: trackPageBegin calls are tracked under event id
 * enterpage.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context

class INTrackPageBeginHandler(context: Context) : INTrackPageHandle(context) {

    override val methodName: String
        get() = "trackPageBegin"
    override fun getEventId(): String = "enterpage"

}
