/*
 * Singleton that holds the last page-controlled VersionInfo and raises page-level update results
 * when matching screens appear. FetchUpdateWorker must call setInfo first, with the shared
 * UpdateShare. openPageUpdate then hooks activity creation and matches each activity's simple
 * class name against the configured page list. When an activity does not match, its fragments are
 * watched as well. sendPageCheckForNewVersion offers the same match, driven by a caller-supplied
 * predicate instead.
 */
package com.youzan.apub.updatelib;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.fragment.app.FragmentActivity;

import com.youzan.apub.updatelib.model.PageInfo;
import com.youzan.apub.updatelib.model.VersionInfo;

import java.util.List;

public class PageUpdateManage {

    /**
     * Both fields are replaced together by setInfo and read by every lifecycle callback.
     */
    private UpdateShare updateShare;
    private VersionInfo versionInfo;

    private PageUpdateManage() {

    }

    public static PageUpdateManage get() {
        return SingletonHolder.instance;
    }

    public void openPageUpdate(Application application) {
        // Each call registers another callback. Activities created before setInfo are skipped
        // because versionInfo is still null.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // App-controlled info is not matched against pages here.
                if (versionInfo != null && versionInfo.getControl() != FetchUpdateWorker.UPDATE_BY_APP) {
                    String nameKey = activity.getClass().getSimpleName();
                    PageUpdateManage.this.checkPageUpdate(nameKey, activity);
                }
            }
        });
    }

    private void registerFragmentCallbacks(Activity activity) {
        // Framework fragment lifecycle callbacks exist only from API 26, so older platforms skip
        // plain-fragment checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.getFragmentManager()
                    .registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                                                            @Override
                                                            public void onFragmentCreated(FragmentManager fm, Fragment f,
                                                                                          Bundle savedInstanceState) {
                                                                checkUpgradeForPage(f.getClass().getSimpleName());
                                                            }
                                                        }, true
                    );
        }
    }

    private void registerSupportFragmentCallbacks(FragmentActivity activity) {
        // The true flag also reports fragments nested inside other fragments, so child fragments
        // are matched too.
        activity.getSupportFragmentManager()
                .registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
                                                        @Override
                                                        public void onFragmentCreated(androidx.fragment.app.FragmentManager fm,
                                                                                      androidx.fragment.app.Fragment f,
                                                                                      Bundle savedInstanceState) {
                                                            checkUpgradeForPage(f.getClass().getSimpleName());
                                                        }
                                                    }, true
                );
    }

    /**
     * Returns true when nothing more needs watching: there are no params or no page list, or a
     * page named nameKey was found and its result event sent. Only a present list without a match
     * returns false. For example, the list [HomeActivity] with nameKey SettingsActivity returns
     * false, and the caller then watches that activity's fragments.
     */
    private boolean checkUpgradeForPage(String nameKey) {
        if (versionInfo.getParams() == null ||
                versionInfo.getParams().getUpgradeControl() == null) {
            return true;
        }
        List<PageInfo> upgradeControls = versionInfo.getParams().getUpgradeControl();
        for (PageInfo pageInfo : upgradeControls) {
            if (pageInfo.getPageName().equals(nameKey)) {
                UpdateEventCenter.get().sendCheckResultForNewVersionPage(updateShare.getApp(),
                        versionInfo.getPackageId(),
                        pageInfo.getDescription(),
                        versionInfo.getFileUrl(),
                        versionInfo.getVersion(),
                        pageInfo.getUpdateType(),
                        nameKey
                );
                return true;
            }
        }
        return false;
    }

    /**
     * Support FragmentActivity instances use the androidx manager; other activities use the
     * framework manager, and only on API 26 and later.
     */
    private void dispatchPageCheck(Activity activity) {
        if (activity instanceof FragmentActivity) {
            registerSupportFragmentCallbacks((FragmentActivity) activity);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerFragmentCallbacks(activity);
            }
        }
    }

    /**
     * A fragment check is set up only when the activity itself neither matched nor lacked a page
     * list.
     */
    private void checkPageUpdate(String nameKey, Activity activity) {
        if (checkUpgradeForPage(nameKey)) {
            return;
        }
        dispatchPageCheck(activity);
    }

    private static class SingletonHolder {
        private static PageUpdateManage instance = new PageUpdateManage();
    }

    /**
     * Calls the predicate with each configured page name in list order. The first true sends that
     * page's result and stops, while an exception from the predicate is logged and the next page
     * is tried. Nothing happens before setInfo or when the list is empty.
     */
    public void sendPageCheckForNewVersion(@NonNull Function<String, Boolean> callback) {
        if (versionInfo == null || versionInfo.getParams() == null ||
                versionInfo.getParams().getUpgradeControl() == null ||
                versionInfo.getParams().getUpgradeControl().isEmpty()) {
            return;
        }
        List<PageInfo> infos = versionInfo.getParams().getUpgradeControl();
        for (PageInfo info : infos) {
            try {
                if (callback.apply(info.getPageName())) {
                    UpdateEventCenter.get().sendCheckResultForNewVersionPage(updateShare.getApp(),
                            versionInfo.getPackageId(),
                            info.getDescription(),
                            versionInfo.getFileUrl(),
                            versionInfo.getVersion(),
                            info.getUpdateType(),
                            info.getPageName()
                    );
                    return;
                }
            } catch (Exception e) {
                Log.e("PageUpdateManage", String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Overwrites any earlier info; callbacks already registered read the new values on their next
     * event.
     */
    public void setInfo(@NonNull UpdateShare updateShare, @NonNull VersionInfo info) {
        this.updateShare = updateShare;
        this.versionInfo = info;
    }
}
