package com.github.obrivia.gms_check

/**
 * Both names must match the channel and method strings used on the Dart side.
 */
const val METHOD_CHANNEL = "com.github.obrivia.gms_check"
const val IS_GMS_AVAILABLE = "isGmsAvailable"
