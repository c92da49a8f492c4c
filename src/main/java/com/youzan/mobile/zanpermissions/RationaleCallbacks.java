/*
 * AppSettingsDialogHolderActivity implements this to wait or finish.
 */
package com.youzan.mobile.zanpermissions;

/**
 * Told which button of an AppSettingsDialog was pressed.
 */
public interface RationaleCallbacks {
    void onRationalePositive();

    void onRationaleNegative();
}
