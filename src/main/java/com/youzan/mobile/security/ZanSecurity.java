/*
 * Loads a native library, feeds it byte blobs per group key, and looks up strings in it. Each
 * install path first records the application context in contextRef. It then reads a raw resource
 * or stream whole into a byte array and passes it to installNative under the group key. Resource
 * installs also save their id through ResourceIdStore. getSecString asks the native side first.
 * Only when that gives an empty result does it reinstall the group from the saved id and ask
 * again. ComponentInstaller adds more groups through the context that the earlier install stored.
 */
package com.youzan.mobile.security;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.VisibleForTesting;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Facade for handling security data.
 */
public class ZanSecurity {
    /**
     * Group used by the one-argument getSecString and by both installApp methods.
     */
    public static final String GROUP_APP = "group_app";
    /**
     * Holds the application context, never the caller's own context, and is replaced on each
     * installFromStream.
     */
    private static WeakReference<Context> contextRef;

    static {
        try {
            System.loadLibrary("zan-security");
        } catch (UnsatisfiedLinkError e) {
            // A failed load is only logged, so the class still initialises, and later native calls
            // then throw UnsatisfiedLinkError.
            Log.e("zan-security", "cannot load library zansecurity");
            e.printStackTrace();
        }
    }

    public static String getSecString(String key) {
        return getSecString(GROUP_APP, key);
    }

    // install a lib to be accessed
    // you may use security library with multiple group keys
    public static ComponentInstaller installApp(Context context, @DrawableRes int componentId) {
        installFromResource(context, GROUP_APP, componentId);
        return new ComponentInstaller();
    }

    @VisibleForTesting
    public static ComponentInstaller installAppFromInputstream(Context context, InputStream inputStream) {
        installFromStream(context, GROUP_APP, inputStream);
        return new ComponentInstaller();
    }

    /**
     * Example: if native returns "" and the group's saved id is -1, the result is null. If an id
     * was saved, the group is reinstalled and native is queried once more.
     */
    public static String getSecString(String groupKey, String key) {
        String str = getSecStringNative(groupKey, key);
        if (!TextUtils.isEmpty(str)) {
            return str;
        }

        // Uses the context stored by an earlier install, then AppContextProvider when there is
        // none.
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null) {
            context = AppContextProvider.get();
        }
        if (context != null) {
            final int resourceId = ResourceIdStore.getSavedResId(context, groupKey);
            if (resourceId == -1) {
                return null;
            }

            installFromResource(context, groupKey, resourceId);
        } else {
            // Without a context nothing is reinstalled, and the second native query answers from
            // whatever is already loaded.
            Log.wtf("ZanSecurity", "context == null");
        }
        return getSecStringNative(groupKey, key);
    }

    public static class ComponentInstaller {
        public void installComponent(String groupKey, @DrawableRes int resourceId) {
            // contextRef is already set here, because instances come only from the installApp
            // methods, which install before creating one.
            if (contextRef.get() == null) {
                return;
            }
            installFromResource(contextRef.get(), groupKey, resourceId);
        }

        @VisibleForTesting
        public ComponentInstaller installComponentFromInputStream(String groupKey, InputStream inputStream) {
            if (contextRef.get() != null) {
                installFromStream(contextRef.get(), groupKey, inputStream);
            }

            // Returns itself so several groups can be installed in one chain.
            return this;
        }

        private ComponentInstaller() {}
    }


    private static void installFromResource(Context context, String groupKey, int resourceId) {
        // The id is saved before the stream is read, so it is kept even if reading fails.
        ResourceIdStore.saveResId(context, groupKey, resourceId);
        installFromStream(context, groupKey, openRawResource(context.getApplicationContext(), resourceId));
    }

    private static void installFromStream(Context context, String groupKey, InputStream inputStream) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        DataInputStream dataInputStream = null;
        try {
            // The buffer size is what available() reports now, and exactly that many bytes are
            // read. An early end makes readByte throw, so installNative is skipped.
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            dataInputStream = new DataInputStream(inputStream);
            for (int i = 0; i < length; i++) {
                buffer[i] = dataInputStream.readByte();
            }
            installNative(groupKey, buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the wrapper also closes the stream it wraps.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    private static InputStream openRawResource(Context context, @DrawableRes int resId) {
        return context.getResources().openRawResource(resId);
    }

    private static native void installNative(String groupName, byte[] bytes);
    private static native String getSecStringNative(String groupName, String key);
}
