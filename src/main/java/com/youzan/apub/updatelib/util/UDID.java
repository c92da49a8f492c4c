/*
 * Gives the device a lasting id, kept through PrefUtils under one key.
 */
package com.youzan.apub.updatelib.util;

import android.content.Context;

import java.util.UUID;

public class UDID {
    /** A random id made on the first call and kept, so the device keeps one token. */
    public static UUID getDeviceUuid(Context context) {
        PrefUtils prefUtils = new PrefUtils(context);
        String uuid = prefUtils.getString("key_device_uuid", "");
        // When no id has been stored yet, a random one is made and saved, so every later call
        // parses the same text.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefUtils.putString("key_device_uuid", uuid);
        }
        return UUID.fromString(uuid);
    }
}
