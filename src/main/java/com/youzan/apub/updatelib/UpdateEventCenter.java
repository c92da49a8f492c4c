/*
 * Decouples the library's workers from its UI and listeners through LocalBroadcastManager. The
 * send methods build an Intent with a type code and extras, and the receivers registered here
 * decode them into listener calls. Each receiver is kept under a tag, so registering again under a
 * tag replaces the old receiver, and cancelRegisterByTag removes it. Only the receiver that init
 * registers turns a sure-down broadcast into a DownWorker run, so confirmed downloads start only
 * after init.
 */
package com.youzan.apub.updatelib;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries the library's events as local broadcasts: check results to the UpdateListeners and
 * download events to the DownListeners registered under a tag (on the main thread), and the
 * confirmed downloads to DownWorker.
 */
public class UpdateEventCenter {
    /**
     * Each action reaches every receiver registered for it, so two tags registered for check
     * results both get every result.
     */
    private static final String ACTION_CHECK_RESULT = "com.youzan.apub.updatelib.CHECK_RESULT";
    private static final String ACTION_DOWNLOAD = "com.youzan.apub.updatelib.DOWNLOAD";
    private static final String ACTION_SURE_DOWN = "com.youzan.apub.updatelib.SURE_DOWN";
    /**
     * Tags share one namespace across actions. Registering under this tag, or under any tag
     * already in use, replaces the previous receiver whatever its action.
     */
    private static final String SURE_DOWN_TAG = "sdk_sure_down_tag";
    /**
     * These are the type codes inside an intent. ERROR is shared by check results and download
     * events, and each receiver reads it against its own action.
     */
    private static final int NEW_VERSION = 1;
    private static final int NEW_VERSION_PAGE = 2;
    private static final int NO_VERSION = 3;
    private static final int ERROR = 4;
    private static final int PROGRESS = 5;
    private static final int DONE = 6;

    /**
     * Maps each tag to its receiver, guarded by the instance lock through register and
     * cancelRegisterByTag.
     */
    private final Map<String, BroadcastReceiver> receivers = new HashMap<>();

    private static class InstanceHolder {
        private static final UpdateEventCenter instance = new UpdateEventCenter();
    }

    public static UpdateEventCenter get() {
        return InstanceHolder.instance;
    }

    /** Starts DownWorker for each confirmed download. */
    public void init(Application application) {
        register(application, ACTION_SURE_DOWN, SURE_DOWN_TAG, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // onReceive runs on the main thread, so the download is handed to
                // DownloadScheduler's worker. The intent's extras are read there, with 0 as the
                // package id if it is absent.
                DownloadScheduler.get().runWoker(new Runnable() {
                    @Override
                    public void run() {
                        UpdateManagerWorker worker = UpdateManagerWorker.get();
                        new DownWorker(worker.getServer(), worker.getShare()).startDownload(
                                intent.getIntExtra("packageId", 0), intent.getStringExtra("version"),
                                intent.getStringExtra("url"));
                    }
                });
            }
        });
    }

    /** Registers the listener for check results; it replaces the one registered under the same tag. */
    public void registerCheckResult(Context context, final UpdateListener listener, String tag) {
        register(context, ACTION_CHECK_RESULT, tag, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without a type is treated as NO_VERSION and reaches noUpdate.
                int type = intent.getIntExtra("type", NO_VERSION);
                int packageId = intent.getIntExtra("packageId", 0);
                String description = intent.getStringExtra("description");
                String url = intent.getStringExtra("url");
                String version = intent.getStringExtra("version");
                // Missing ints default to 0 and missing strings to null, and they are passed on
                // unchanged.
                int updateType = intent.getIntExtra("updateType", 0);
                if (type == NEW_VERSION) {
                    listener.hasNewVersion(packageId, description, url, version, updateType);
                } else if (type == NEW_VERSION_PAGE) {
                    listener.hasNewVersionForPage(packageId, description, url, version, updateType,
                            intent.getStringExtra("pageName"));
                } else if (type == ERROR) {
                    listener.onError((Throwable) intent.getSerializableExtra("error"));
                } else {
                    listener.noUpdate();
                }
            }
        });
    }

    /** Registers the listener for download progress, error and the downloaded file. */
    public void registerDownload(Context context, final DownListener listener, String tag) {
        register(context, ACTION_DOWNLOAD, tag, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Without a type the intent counts as DONE, so the listener's succeed is called
                // with the path extra.
                int type = intent.getIntExtra("type", DONE);
                if (type == PROGRESS) {
                    // The raw counts go to the listener, and AppUpdater turns them into a percent.
                    listener.progress(intent.getLongExtra("progress", 0), intent.getLongExtra("max", 0));
                } else if (type == ERROR) {
                    listener.onError((Throwable) intent.getSerializableExtra("error"));
                } else {
                    listener.succeed(new File(intent.getStringExtra("path")));
                }
            }
        });
    }

    public synchronized void cancelRegisterByTag(Context context, String tag) {
        // An unknown tag removes nothing, so a second cancel does nothing.
        BroadcastReceiver receiver = receivers.remove(tag);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    private synchronized void register(Context context, String action, String tag, BroadcastReceiver receiver) {
        // The old receiver under this tag is unregistered first. The lock is reentrant, so calling
        // the synchronized cancel from here does not block.
        cancelRegisterByTag(context, tag);
        receivers.put(tag, receiver);
        // LocalBroadcastManager.getInstance works on the application context, so a receiver
        // registered with an activity still gets what send posts with the Application.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * Builds the common check-result intent; page results add pageName to it.
     */
    private static Intent newVersion(int type, int packageId, String description, String url, String version,
                                     int updateType) {
        return new Intent(ACTION_CHECK_RESULT).putExtra("type", type).putExtra("packageId", packageId)
                .putExtra("description", description).putExtra("url", url).putExtra("version", version)
                .putExtra("updateType", updateType);
    }

    private static void send(Application application, Intent intent) {
        // sendBroadcast queues the intent and returns at once, and the receivers run later on the
        // main thread.
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * Announces a new version; unless the user asked for this check, not before
     * UpdateCustomConfig's delay has passed since this version was first opened.
     */
    public void sendCheckResultForNewVersion(Application application, int packageId, String description,
                                             String url, String version, int updateType, boolean manualCheck) {
        // While the delay has not passed, listeners hear noUpdate instead of the version. For
        // example, an automatic check during the delay reports no version, while the same check
        // with manualCheck true announces it.
        if (!manualCheck && !UpdateManagerWorker.get().isUpdateNotifyDue(application)) {
            sendCheckResultForNoVersion(application);
            return;
        }
        send(application, newVersion(NEW_VERSION, packageId, description, url, version, updateType));
    }

    public void sendCheckResultForNewVersionPage(Application application, int packageId, String description,
                                                 String url, String version, int updateType, String pageName) {
        // Page results skip the delay check and are always sent.
        send(application, newVersion(NEW_VERSION_PAGE, packageId, description, url, version, updateType)
                .putExtra("pageName", pageName));
    }

    public void sendCheckResultForNoVersion(Application application) {
        send(application, new Intent(ACTION_CHECK_RESULT).putExtra("type", NO_VERSION));
    }

    public void sendCheckResultForException(Application application, Throwable error) {
        // The Throwable travels as a Serializable extra and is cast back in the receiver.
        send(application, new Intent(ACTION_CHECK_RESULT).putExtra("type", ERROR).putExtra("error", error));
    }

    /** Downloads the version (DownWorker), unless it is already in its version folder. */
    public void sendSureDownEvent(Application application, int packageId, String version, String url) {
        send(application, new Intent(ACTION_SURE_DOWN).putExtra("packageId", packageId)
                .putExtra("version", version).putExtra("url", url));
    }

    /** Download progress. */
    public void sendDownProgressEvent(Application application, long progress, long max) {
        send(application, new Intent(ACTION_DOWNLOAD).putExtra("type", PROGRESS).putExtra("progress", progress)
                .putExtra("max", max));
    }

    /** Download failed. */
    public void sendDownErrorEvent(Application application, Throwable error) {
        send(application, new Intent(ACTION_DOWNLOAD).putExtra("type", ERROR).putExtra("error", error));
    }

    /** Download done: the APK's path. */
    public void sendDownSucceedEvent(Application application, String path) {
        send(application, new Intent(ACTION_DOWNLOAD).putExtra("type", DONE).putExtra("path", path));
    }
}
