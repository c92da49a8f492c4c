/*
 * Shows the update prompt and drives the download it starts. update launches DialogActivity with
 * this object as an extra, the activity builds the dialog, and confirming registers a DownListener
 * under a fixed tag before sending the sure-down event. Progress, errors and the finished file
 * come back through UpdateEventCenter. A forced update keeps the dialog open to show them, while
 * an ordinary one closes it and lets the download run on.
 */
package com.youzan.apub.updatelib.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.youzan.apub.updatelib.DownListener;
import com.youzan.apub.updatelib.ReportSp;
import com.youzan.apub.updatelib.UpdateCustomConfig;
import com.youzan.apub.updatelib.UpdateEventCenter;
import com.youzan.apub.updatelib.UpdateManagerWorker;

import java.io.File;
import java.io.Serializable;

/**
 * The update dialog, shown in its own activity: confirming downloads the version and installs it;
 * a forced update has no way to put it off and shows the download in the dialog.
 */
public class AppUpdater implements Serializable {
    private static final String EXTRA_UPDATER = "app_updater";
    private static final String DOWNLOAD_TAG = "app_updater_download_tag";

    /**
     * The field is transient, so it is not serialised with the extra, and show works from the
     * activity's Application rather than from this field.
     */
    private transient Application application;
    private int packageId;
    private String content;
    private String versionName;
    private String url;
    private boolean force;
    private String title;
    private String appName;

    public void update() {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the Application context,
        // which is not an activity.
        application.startActivity(new Intent(application, DialogActivity.class)
                .putExtra(EXTRA_UPDATER, this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void show(final Activity activity) {
        final UpdateCustomConfig.MultiLanguageData texts = UpdateCustomConfig.get().getMultiLanguageData();
        // A forced dialog cannot be cancelled with back or outside touches, and it gets no later
        // button. The positive button gets a null listener here, and its click is replaced after
        // show, which keeps AlertDialog from closing the dialog on that click.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(appName + " " + versionName + "\n" + content)
                .setCancelable(!force)
                .setPositiveButton(texts.update, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal finishes the host activity, so no empty activity stays on
                        // screen.
                        activity.finish();
                    }
                });
        if (!force) {
            builder.setNegativeButton(texts.later, null);
        }
        final AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (force) {
                    // A forced update stays on screen with the button disabled, so the user cannot
                    // start a second download while one runs.
                    showState(dialog, false, texts.downloading);
                } else {
                    dialog.dismiss();
                }
                // An ordinary update passes no dialog, so showState ignores every event and the
                // download carries on without UI.
                download(activity.getApplication(), force ? dialog : null);
            }
        });
    }

    private static void showState(AlertDialog dialog, boolean canConfirm, String message) {
        if (dialog != null) {
            dialog.setMessage(message);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(canConfirm);
        }
    }

    private void download(final Application app, final AlertDialog dialog) {
        final UpdateCustomConfig config = UpdateCustomConfig.get();
        UpdateEventCenter.get().registerDownload(app, new DownListener() {
            @Override
            public void progress(long progress, long max) {
                // Computes a whole percent in long arithmetic. For example, progress 30 of max 120
                // gives 100*30/120 = 25, and {progress} is replaced by 25; with max 0 the text
                // shows 0.
                showState(dialog, false, config.getMultiLanguageData().downloadProgressFormat
                        .replace("{progress}", String.valueOf(max > 0 ? 100 * progress / max : 0)));
            }

            @Override
            public void onError(Throwable error) {
                // The listener is unregistered before the button is re-enabled, so a new click
                // registers a fresh listener under the same tag.
                UpdateEventCenter.get().cancelRegisterByTag(app, DOWNLOAD_TAG);
                showState(dialog, true, String.valueOf(error.getMessage()));
            }

            @Override
            public void succeed(File file) {
                UpdateEventCenter.get().cancelRegisterByTag(app, DOWNLOAD_TAG);
                if (config.isNotificationProgressSupport()) {
                    // DownWorker has started the install: keep what is installed for the report.
                    new ReportSp(app).saveReportData(packageId, versionName);
                } else {
                    // Otherwise the install is started here from the downloaded file's absolute
                    // path.
                    UpdateManagerWorker.get().install(packageId, versionName, file.getAbsolutePath());
                }
                // The button is enabled again after both outcomes, so on a forced dialog a further
                // click runs download again.
                showState(dialog, true, config.getMultiLanguageData().downloadFinish);
            }
        }, DOWNLOAD_TAG);
        UpdateEventCenter.get().sendSureDownEvent(app, packageId, versionName, url);
    }

    /** Hosts the update dialog; it finishes when the dialog is dismissed. */
    public static class DialogActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The extra is the AppUpdater that update put in. show receives this activity, whose
            // Application it uses for the download.
            super.onCreate(savedInstanceState);
            ((AppUpdater) getIntent().getSerializableExtra(EXTRA_UPDATER)).show(this);
        }
    }

    public static class Builder {
        private final AppUpdater updater = new AppUpdater();

        public Builder(Application application) {
            updater.application = application;
        }

        public Builder packageId(int packageId) {
            updater.packageId = packageId;
            return this;
        }

        public Builder content(String content) {
            updater.content = content;
            return this;
        }

        public Builder versionName(String versionName) {
            updater.versionName = versionName;
            return this;
        }

        public Builder url(String url) {
            updater.url = url;
            return this;
        }

        public Builder force(boolean force) {
            updater.force = force;
            return this;
        }

        public Builder title(String title) {
            updater.title = title;
            return this;
        }

        public Builder app(String app) {
            updater.appName = app;
            return this;
        }

        /**
         * build returns this same instance, so a setter called after build still changes the built
         * updater.
         */
        public AppUpdater build() {
            return updater;
        }
    }
}
