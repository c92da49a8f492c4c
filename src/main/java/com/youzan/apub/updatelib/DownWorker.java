/*
 * Downloads an update APK into a per-version directory and reports progress and outcome through
 * UpdateEventCenter. It can also mirror progress in a system notification that ends with an
 * install action. startDownload builds one listener that every path reports to: an already cached
 * file, a finished temporary download, or a failed file step. The notification manager, builder
 * and built notification are shared fields, created lazily and reused across progress updates and
 * keyed by the download URL, so one worker drives one notification at a time. Download errors are
 * also reported to the server through ReportWorker.
 */
package com.youzan.apub.updatelib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.youzan.apub.updatelib.util.MD5Util;
import com.youzan.apub.updatelib.util.VersionFileUtils;

import java.io.File;

public class DownWorker {

    /**
     * Last percentage pushed to the notification. Because it starts at 0, a first 0% update is
     * skipped, since the initial notification already shows 0.
     */
    private int lastProgress = 0;
    private HttpServer httpServer;
    private UpdateShare updateShare;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;

    DownWorker(HttpServer httpServer, UpdateShare updateShare) {
        this.httpServer = httpServer;
        this.updateShare = updateShare;
    }

    /**
     * Builds the install intent for the finished file and attaches it to the existing
     * notification. It reposts under the same id, so the progress notification becomes a
     * tap-to-install one. Failures are only logged.
     */
    private void showInstallNotification(Context context, String tag, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(path));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = updateShare.getApp().getPackageName();
                uri = FileProvider.getUriForFile(updateShare.getApp(), authority + ".provider",
                        new File(path));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // The id is the URL's hash, the same one updateNotificationProgress uses, so this
            // replaces the progress notification rather than adding a second one.
            notificationManager.notify(tag.hashCode(), notification);
        } catch (Exception e) {
            Log.e(getClass().getName(), "add notification install fail");
        }
    }

    private void ensureNotification(Context context, String tag) {
        if (notificationManager == null || notification == null) {
            initNotification(context, tag);
        }
    }

    private void initNotification(Context context, String tag) {

        try {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Android O and later require a channel before posting, so a low-importance channel
            // named after the tag is created first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = tag;
                String channelName = "Update";
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(channel);
            }
            // The builder is kept in a field because updateNotificationProgress changes its texts
            // and progress and rebuilds the notification from it.
            notificationBuilder = new NotificationCompat.Builder(context, tag);
            notificationBuilder.setContentTitle(UpdateCustomConfig.get().getMultiLanguageData().downloading)
                    .setSmallIcon(UpdateCustomConfig.get().getAppNotificationIronRes())
                    .setLargeIcon(BitmapFactory.decodeResource(
                            updateShare.getApp().getResources(), UpdateCustomConfig.get().getAppNotificationIronRes()))
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setContentText(UpdateCustomConfig.get().getMultiLanguageData().downloadProgress)
                    .setChannelId(tag)
                    .setProgress(100, 0, false);
            notification = notificationBuilder.build();
        } catch (Exception e) {
            Log.e(getClass().getName(), "init notification fail");
        }

    }

    /**
     * Starts the system package installer for the file directly, with the same N+ content-URI
     * handling as showInstallNotification. NEW_TASK is needed because the application context, not
     * an activity, starts it.
     */
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = updateShare.getApp().getPackageName();
            uri = FileProvider.getUriForFile(updateShare.getApp(), authority + ".provider",
                    file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        updateShare.getApp().startActivity(intent);
    }

    /**
     * Callers pass a 0–100 percentage, and a repeat of the last value returns without reposting.
     * At 100 or more the texts switch to the finished and click-to-install strings. Otherwise the
     * {progress} placeholder of the format string is replaced, e.g. 42 inserts "42".
     */
    private void updateNotificationProgress(String tag, int progress) {
        try {
            if (progress == lastProgress) {
                return;
            }
            lastProgress = progress;
            if (progress >= 100) {
                notificationBuilder.setContentTitle(UpdateCustomConfig.get().getMultiLanguageData().downloadFinish);
                notificationBuilder.setContentText(UpdateCustomConfig.get().getMultiLanguageData().clickToInstall);
            } else {
                notificationBuilder.setContentTitle(UpdateCustomConfig.get().getMultiLanguageData().downloading);
                notificationBuilder.setContentText(UpdateCustomConfig.get().getMultiLanguageData().downloadProgressFormat.replace("{progress}", String.valueOf(progress)));
            }
            notificationBuilder.setProgress(100, progress, false);
            notification = notificationBuilder.build();
            notificationManager.notify(tag.hashCode(), notification);
        } catch (Exception e) {
            Log.e(getClass().getName(), "update notification progress fail");
        }
    }

    /**
     * The URL doubles as notification channel and tag, and its MD5 names the file.
     */
    void startDownload(final int packageId, final String version, final String url) {

        if (UpdateCustomConfig.get().isNotificationProgressSupport()) {
            ensureNotification(updateShare.getApp(), url);
        }
        final DownListener listener = new DownListener() {
            @Override
            public void progress(long progress, long max) {
                if (UpdateCustomConfig.get().isNotificationProgressSupport()) {
                    ensureNotification(updateShare.getApp(), url);
                    // The percentage is progress over max, scaled to 100 and truncated; e.g. 512
                    // of 2048 gives 0.25 × 100 = 25.
                    updateNotificationProgress(url, (int) ((1.0f * progress / max) * 100));
                }
                UpdateEventCenter.get().sendDownProgressEvent(updateShare.getApp(), progress, max);
            }

            @Override
            public void onError(Throwable error) {
                // Errors go both to the server report and to event listeners; the notification is
                // left as it was.
                new ReportWorker(httpServer, updateShare).reportDownError(packageId, error);
                UpdateEventCenter.get().sendDownErrorEvent(updateShare.getApp(), error);
            }

            @Override
            public void succeed(File file) {
                // Progress is forced to 100 before the install intent is attached, so the
                // notification shows the finished texts.
                if (UpdateCustomConfig.get().isNotificationProgressSupport()) {
                    updateNotificationProgress(url, 100);
                    showInstallNotification(updateShare.getApp(), url, file.getAbsolutePath());
                }
                UpdateEventCenter.get().sendDownSucceedEvent(updateShare.getApp(), file.getAbsolutePath());
                // Automatic install is tied to the same notification-progress flag; when the flag
                // is off, only the succeed event is sent.
                if (UpdateCustomConfig.get().isNotificationProgressSupport()) {
                    installApk(file);
                }
            }
        };
        File dir = VersionFileUtils.createVersionDir(updateShare.getApp(), version);
        if (dir != null && dir.exists()) {
            // The APK name is the MD5 of the URL, so a repeat of the same URL for this version
            // finds the earlier file.
            String fileName = MD5Util.getMD5(url.getBytes()) + ".apk";
            if (TextUtils.isEmpty(fileName)) {
                fileName = version + ".apk";
            }
            final File target = new File(dir, fileName);
            // A non-empty target is treated as a finished download and reported as success without
            // any network access.
            if (target.exists() && target.length() > 0) {
                listener.succeed(target);
                return;
            }
            // Bytes are written to a _tmp sibling and renamed to the final name only on success,
            // so an interrupted download never leaves a file that the check above would accept.
            File tmp = new File(dir, fileName + "_tmp");
            // A leftover temporary file from an earlier attempt must be removed first; if deletion
            // fails, the download is not started.
            if (tmp.exists() && !tmp.delete()) {
                listener.onError(new Throwable("文件操作失败"));
                return;
            }
            httpServer.downApk(url, tmp, new DownListener() {
                @Override
                public void progress(long progress, long max) {
                    listener.progress(progress, max);
                }

                @Override
                public void onError(Throwable error) {
                    listener.onError(error);
                }

                @Override
                public void succeed(File file) {
                    // A failed rename is reported as an error even though the bytes were
                    // downloaded.
                    if (file.renameTo(target)) {
                        listener.succeed(target);
                    } else {
                        listener.onError(new Throwable("文件操作失败"));
                    }
                }
            });
        } else {
            listener.onError(new Throwable("文件创建失败"));
        }
    }

}
