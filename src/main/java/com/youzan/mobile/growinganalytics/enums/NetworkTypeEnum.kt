/*
 * Maps each network kind to its label string, including fallbacks for an unknown type or missing
 * permission.
 */
package com.youzan.mobile.growinganalytics.enums

internal enum class NetworkTypeEnum constructor(val value: String) {
    WIFI("wifi"),
    MOBILE("mobile"),
    MOBILE_2G("2G"),
    MOBILE_3G("3G"),
    MOBILE_4G("4G"),
    UNKNOWN("unknown"),
    NO_PERMISSION("no_permission");
}
