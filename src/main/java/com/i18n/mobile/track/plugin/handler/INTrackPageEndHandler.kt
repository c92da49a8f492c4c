/*
 * Page-exit variant of INTrackPageHandle: trackPageEnd calls are tracked under event id leavepage.
 */
package com.i18n.mobile.track.plugin.handler

import android.content.Context

class INTrackPageEndHandler(context: Context) : INTrackPageHandle(context) {
    override val methodName: String
        get() = "trackPageEnd"
    override fun getEventId(): String = "leavepage"

}
