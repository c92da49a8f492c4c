/*
 * One constructor takes the values from the caller; toBundle writes them under fixed keys and the
 * Bundle constructor reads them back under the same keys, so a recreated fragment gets the same
 * buttons, message, request code and permissions. createDialog then turns these values into the
 * dialog itself.
 */
package com.youzan.mobile.zanpermissions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * What the rationale dialog shows and asks for. It travels as the dialog fragment's arguments, so
 * it survives the fragment's recreation.
 */
class RationaleParams {
    private static final String KEY_POSITIVE_BUTTON = "positiveButton";
    private static final String KEY_NEGATIVE_BUTTON = "negativeButton";
    private static final String KEY_RATIONALE_MESSAGE = "rationaleMsg";
    private static final String KEY_REQUEST_CODE = "requestCode";
    private static final String KEY_PERMISSIONS = "permissions";

    /**
     * Both buttons are string resource ids, resolved by the dialog builder.
     */
    @StringRes
    final int positiveButton;
    @StringRes
    final int negativeButton;
    final String rationaleMsg;
    final int requestCode;
    final String[] permissions;

    RationaleParams(@StringRes int positiveButton, @StringRes int negativeButton, @NonNull String rationaleMsg,
                    int requestCode, @NonNull String[] permissions) {
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.rationaleMsg = rationaleMsg;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    /**
     * A missing key gives 0 for the ints and null for the message and permissions, as Bundle does.
     */
    RationaleParams(Bundle bundle) {
        positiveButton = bundle.getInt(KEY_POSITIVE_BUTTON);
        negativeButton = bundle.getInt(KEY_NEGATIVE_BUTTON);
        rationaleMsg = bundle.getString(KEY_RATIONALE_MESSAGE);
        // A new field has to be added both here and in toBundle, under the same key.
        requestCode = bundle.getInt(KEY_REQUEST_CODE);
        permissions = bundle.getStringArray(KEY_PERMISSIONS);
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITIVE_BUTTON, positiveButton);
        bundle.putInt(KEY_NEGATIVE_BUTTON, negativeButton);
        bundle.putString(KEY_RATIONALE_MESSAGE, rationaleMsg);
        bundle.putInt(KEY_REQUEST_CODE, requestCode);
        bundle.putStringArray(KEY_PERMISSIONS, permissions);
        return bundle;
    }

    /**
     * A framework AlertDialog, so that hosts without an AppCompat theme can show it too.
     */
    Dialog createDialog(Context context, RationaleClickListener listener) {
        // Not cancelable, so back or a touch outside cannot close it; only a button does, and the
        // listener always hears an answer.
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setPositiveButton(positiveButton, listener)
                .setNegativeButton(negativeButton, listener)
                .setMessage(rationaleMsg)
                .create();
    }
}
