/*
 * The provider's onCreate stores the application context in a static field, and get() hands it to
 * code that has no Context of its own. Android creates providers before it calls
 * Application.onCreate, so the field is set before application code runs.
 */
package com.youzan.mobile.security;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Declared in the manifest so that it is created when the app starts: it keeps the application
 * context for ZanSecurity. It serves no data.
 */
public class AppContextProvider extends ContentProvider {

    private static Context context;

    public static Context get() {
        return context;
    }

    @Override
    public boolean onCreate() {
        // The application context, not the provider's own, is kept, so it lives as long as the
        // process.
        context = getContext().getApplicationContext();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
