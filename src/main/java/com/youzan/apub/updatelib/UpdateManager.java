/*
 * Exposes the library as an eagerly created singleton with a private constructor. Every method
 * only forwards to UpdateManagerWorker's singleton, so this class holds no state of its own.
 */
package com.youzan.apub.updatelib;

import android.content.Context;

/** The update library's entry points; the work runs in UpdateManagerWorker, off the main thread. */
public class UpdateManager {
    private static final UpdateManager instance = new UpdateManager();

    private UpdateManager() {
    }

    public static UpdateManager get() {
        return instance;
    }

    /** Starts the library with the gateway's keys; this also reports the last install. */
    public void init(Context context, String apubKey, String appId, String appSecret) {
        UpdateManagerWorker.get().init(context, apubKey, appId, appSecret);
    }

    /**
     * Same as the four-argument init, but passes the channel on through initWithChannel;
     * initPlugin's handler uses this one.
     */
    public void init(Context context, String apubKey, String appId, String appSecret, String channel) {
        UpdateManagerWorker.get().initWithChannel(context, apubKey, appId, appSecret, channel);
    }

    /** Adds a condition that each check sends along (its properties). */
    public void addCondition(String key, String value) {
        // Each call hands the pair to the worker, which decides how repeated keys are kept.
        UpdateManagerWorker.get().addCondition(key, value);
    }

    /**
     * Checks with the update dialog; a check the user did not ask for shows it only once
     * UpdateCustomConfig's delay has passed.
     */
    public void check(boolean manual) {
        // The first argument false selects the dialog path. checkByCusUi passes true there and
        // always passes true as manual.
        UpdateManagerWorker.get().fetchUpdate(false, manual);
    }

    /** Checks without UI: the result goes only to the listeners registered with UpdateEventCenter. */
    public void checkByCusUi() {
        UpdateManagerWorker.get().fetchUpdate(true, true);
    }

    /** Looks up the release of the version the app runs; the callback gets null when there is none. */
    public void checkVersion(VersionInfoCallback callback) {
        UpdateManagerWorker.get().checkVersion(callback);
    }
}
