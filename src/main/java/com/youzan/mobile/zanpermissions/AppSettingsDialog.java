package com.youzan.mobile.zanpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * A dialog that displays a "Rationale" for denied permissions, and sends the user to the
 * application settings page to change permission acceptance.
 */
public class AppSettingsDialog implements Parcelable, DialogInterface.OnClickListener {

    /**
     * Rebuilds only the fields that writeToParcel writes. host, context and rationaleCallbacks
     * stay null until setHost, setContext and setRationaleCallbacks restore them.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static final Parcelable.Creator<AppSettingsDialog> CREATOR = new Parcelable.Creator<AppSettingsDialog>() {
        @Override
        public AppSettingsDialog createFromParcel(Parcel source) {
            return new AppSettingsDialog(source);
        }

        @Override
        public AppSettingsDialog[] newArray(int size) {
            return new AppSettingsDialog[size];
        }
    };

    /**
     * Used by the builder when its request code is zero or negative.
     */
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    /**
     * An Activity, a support Fragment or a framework Fragment. It receives the activity result
     * under requestCode.
     */
    private Object host;
    private Context context;
    @StyleRes
    private final int themeResId;

    /**
     * The title of the dialog.
     */
    private final String title;

    /**
     * The rationale is just a message explaining why the permissions are needed. It could be anything, but
     * it is probably something similar to: "Some permissions have been denied. The app cannot function
     * without these permissions.  To continue, open the app settings and grant the permissions"
     */
    private final String rationale;

    /**
     * The label for the "positive" button, default is {@link android.R.string#ok}
     */
    private final String positiveButton;

    /**
     * The label for the "negative" button, default is {@link android.R.string#cancel}
     */
    private final String negativeButton;

    private final int requestCode;

    private RationaleCallbacks rationaleCallbacks;

    /**
     * A host of any other type, including null after unparcelling, starts nothing.
     */
    @RequiresApi(api = 11)
    private void startSettingsForResult(Intent intent) {
        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivityForResult(intent, requestCode);
        }
    }

    AlertDialog showAlertDialog() {
        final AlertDialog.Builder builder;
        // The builder's default of -1, and 0, fall through to the default dialog theme.
        if (themeResId > 0) {
            builder = new AlertDialog.Builder(context, themeResId);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        // Not cancelable, so the dialog only closes through a button and onClick always runs.
        builder.setCancelable(false)
                .setMessage(rationale)
                .setPositiveButton(positiveButton, this)
                .setNegativeButton(negativeButton, this);
        // An empty or null title is not set, so the dialog shows no title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        return builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive opens this package's application details settings page. The callback runs after
        // the settings activity has been started.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            startSettingsForResult(intent);
            if (rationaleCallbacks != null) {
                rationaleCallbacks.onRationalePositive();
            }
        } else {
            if (rationaleCallbacks != null) {
                rationaleCallbacks.onRationaleNegative();
            }
        }
    }

    /**
     * Show the {@link AlertDialog} directly when callbacks are set, otherwise through
     * {@link AppSettingsDialogHolderActivity}.
     */
    public void show() {
        // Without callbacks, the holder activity is started for result under requestCode, so the
        // host still receives onActivityResult with that code.
        if (rationaleCallbacks == null) {
            startSettingsForResult(AppSettingsDialogHolderActivity.createShowDialogIntent(context, this));
        } else {
            showAlertDialog();
        }
    }

    /**
     * Only Builder.build calls this. By then rationale, button labels and request code already
     * carry their defaults.
     */
    private AppSettingsDialog(@NonNull Object host, @NonNull Context context, @StyleRes int themeResId,
                              @Nullable String rationale, @Nullable String title, @Nullable String positiveButton,
                              @Nullable String negativeButton, @Nullable RationaleCallbacks rationaleCallbacks, int requestCode) {
        this.host = host;
        this.context = context;
        this.themeResId = themeResId;
        this.rationale = rationale;
        this.title = title;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.rationaleCallbacks = rationaleCallbacks;
        this.requestCode = requestCode;
    }

    /**
     * Restores a field that the parcel does not carry.
     */
    void setHost(Object host) {
        this.host = host;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setRationaleCallbacks(RationaleCallbacks callbacks) {
        rationaleCallbacks = callbacks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reading order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.themeResId);
        dest.writeString(this.rationale);
        dest.writeString(this.title);
        dest.writeString(this.positiveButton);
        dest.writeString(this.negativeButton);
        dest.writeInt(this.requestCode);
    }

    /**
     * Reads in the same order as writeToParcel. host, context and rationaleCallbacks remain null
     * here.
     */
    private AppSettingsDialog(Parcel in) {
        this.themeResId = in.readInt();
        this.rationale = in.readString();
        this.title = in.readString();
        this.positiveButton = in.readString();
        this.negativeButton = in.readString();
        this.requestCode = in.readInt();
    }

    /**
     * Builder for a {@link AppSettingsDialog}.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Builder {

        private Object host;
        private Context context;
        /**
         * -1 selects the default theme in showAlertDialog.
         */
        @StyleRes
        private int themeResId = -1;

        private String title;
        private String rationale;
        private String positiveButton;
        private String negativeButton;
        private RationaleCallbacks rationaleCallbacks;
        /**
         * -1 means unset. build replaces any value that is not positive with
         * DEFAULT_SETTINGS_REQ_CODE.
         */
        private int requestCode = -1;

        public Builder(@NonNull Activity activity) {
            host = activity;
            context = activity;
        }

        @RequiresApi(api = 11)
        public Builder(@NonNull android.app.Fragment fragment) {
            host = fragment;
            // The fragment must be attached, because its activity supplies the context for strings
            // and the dialog.
            context = fragment.getActivity();
        }

        public Builder(@NonNull Fragment fragment) {
            host = fragment;
            // The fragment must be attached, because its context resolves strings and shows the
            // dialog.
            context = fragment.getContext();
        }

        /**
         * Set the title of the {@link AlertDialog}.
         */
        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the message displayed in the body of the {@link AlertDialog}.
         */
        public Builder setRationale(@Nullable String rationale) {
            this.rationale = rationale;
            return this;
        }

        /**
         * Set the string for the positive button in the {@link AlertDialog}. Default is android.R.string.ok
         * if this is never called.
         */
        public Builder setPositiveButton(@Nullable String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        /**
         * Set the string for the negative button text in the {@link AlertDialog}. Default is android.R.string.cancel
         * if this is never called.
         */
        public Builder setNegativeButton(@Nullable String negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        /**
         * Set the theme for the {@link AlertDialog}. Default is -1 to use the default
         * AlertDialog theme.
         */
        public Builder setThemeResId(@StyleRes int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        /**
         * Set the title of the {@link AlertDialog}.
         */
        public Builder setTitle(@StringRes int titleRes) {
            // The string is resolved at once with the host context. A later call to either
            // setTitle overload overwrites it.
            this.title = context.getString(titleRes);
            return this;
        }

        /**
         * Set the message displayed in the body of the {@link AlertDialog}.
         */
        public Builder setRationale(@StringRes int rationaleRes) {
            this.rationale = context.getString(rationaleRes);
            return this;
        }

        /**
         * Set the string for the positive button in the {@link AlertDialog}. Default is android.R.string.ok
         * if this is never called.
         */
        public Builder setPositiveButton(@StringRes int positiveButtonRes) {
            this.positiveButton = context.getString(positiveButtonRes);
            return this;
        }

        /**
         * Set the string for the negative button text in the {@link AlertDialog}. Default is android.R.string.cancel
         * if this is never called.
         */
        public Builder setNegativeButton(@StringRes int negativeButtonRes) {
            this.negativeButton = context.getString(negativeButtonRes);
            return this;
        }

        /**
         * Specify a custom request code for this AppSettingsDialog request.
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Build the {@link AppSettingsDialog} object.
         */
        public AppSettingsDialog build() {
            // Null or empty strings fall back to defaults here. The title keeps its value, since
            // an empty title is skipped when the dialog is shown.
            rationale = TextUtils.isEmpty(rationale) ? context.getString(R.string.rationale_ask_again) : rationale;

            positiveButton = TextUtils.isEmpty(positiveButton) ? context.getString(android.R.string.ok) : positiveButton;

            negativeButton = TextUtils.isEmpty(negativeButton) ? context.getString(android.R.string.cancel) : negativeButton;

            // Zero and negative codes, including the unset -1, become 16061.
            requestCode = requestCode > 0 ? requestCode : AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE;

            return new AppSettingsDialog(host, context, themeResId, rationale, title, positiveButton, negativeButton, rationaleCallbacks, requestCode);
        }

        /**
         * With callbacks set, show() displays the dialog directly instead of going through the
         * holder activity.
         */
        public Builder setRationaleCallbacks(RationaleCallbacks rationaleCallbacks) {
            this.rationaleCallbacks = rationaleCallbacks;
            return this;
        }
    }
}
