/*
 * createShowDialogIntent packs the dialog into the intent as a Parcelable; onCreate unpacks it,
 * points it at this activity and shows it. Whatever the settings page returns reaches
 * onActivityResult and is passed on unchanged, so the host sees the settings page's own result
 * code and data.
 */
package com.youzan.mobile.zanpermissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows an AppSettingsDialog for the host that started it for result, and hands the settings
 * page's result back to that host; negative closes it as cancelled.
 */
public class AppSettingsDialogHolderActivity extends AppCompatActivity implements RationaleCallbacks {
    private static final String EXTRA_APP_SETTINGS = "extra_app_settings";

    static Intent createShowDialogIntent(Context context, AppSettingsDialog dialog) {
        return new Intent(context, AppSettingsDialogHolderActivity.class).putExtra(EXTRA_APP_SETTINGS, dialog);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host, context and callbacks all point at this activity, so the dialog's buttons and the
        // page it opens report back here.
        AppSettingsDialog dialog = getIntent().getParcelableExtra(EXTRA_APP_SETTINGS);
        dialog.setHost(this);
        dialog.setContext(this);
        dialog.setRationaleCallbacks(this);
        dialog.showAlertDialog();
    }

    @Override
    public void onRationalePositive() {
        // The settings page is open; its result arrives in onActivityResult.
    }

    @Override
    public void onRationaleNegative() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; the first result finishes the activity with that result.
        setResult(resultCode, data);
        finish();
    }
}
