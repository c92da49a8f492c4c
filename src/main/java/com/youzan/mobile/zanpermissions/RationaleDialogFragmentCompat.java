package com.youzan.mobile.zanpermissions;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Dialog fragment used to display rationale for permissions, based on {@link AppCompatDialogFragment}.
 * <p>
 * Communication between this fragment and the host
 * Activity or Fragment is handled through {@link PermissionCallbacks}
 */
@RequiresApi(17)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RationaleDialogFragmentCompat extends AppCompatDialogFragment {

    /**
     * Tag under which this fragment is added.
     */
    public static final String TAG = "RationaleDialogFragmentCompat";

    private PermissionCallbacks mCallbacks;

    /**
     * Create a new instance of this dialog fragment.
     *
     * @param positiveButton     text to display on the positive button of the dialog, provided by the developer.
     * @param negativeButton     text to display on the negativeButton button of the dialog, provided by the developer.
     * @param rationaleMsg       rationale message to display for the user, provided by the developer.
     * @param requestCodePermissions request code indicating which set of permissions this fragment is managing,
     *                              provided by the developer.
     * @param permissions        permissions that have been denied by the user, and should be displayed
     *                           in rationale.
     */
    public static RationaleDialogFragmentCompat newInstance(@StringRes int positiveButton,
                                                            @StringRes int negativeButton,
                                                            @NonNull String rationaleMsg,
                                                            int requestCodePermissions,
                                                            @NonNull String[] permissions) {

        // Create new fragment and set parameters
        RationaleDialogFragmentCompat fragment = new RationaleDialogFragmentCompat();
        // The parameters are stored as fragment arguments so that they survive recreation of the
        // fragment.
        RationaleParams rationaleParams = new RationaleParams(
                positiveButton,
                negativeButton,
                rationaleMsg,
                requestCodePermissions,
                permissions);
        fragment.setArguments(rationaleParams.toBundle());
        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        // Runs before onCreateDialog, so mCallbacks is already chosen when the listener is built.
        super.onAttach(context);

        // Prefer a parent fragment implementing PermissionCallbacks, otherwise use the context.
        // This prevents both fragments from receiving callbacks.
        if (getParentFragment() != null && getParentFragment() instanceof PermissionCallbacks) {
            mCallbacks = (PermissionCallbacks) getParentFragment();
        } else if (context instanceof PermissionCallbacks) {
            mCallbacks = (PermissionCallbacks) context;
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the dialog only closes through a button and the listener always sees
        // the choice.
        setCancelable(false);
        // Rebuilt from the arguments every time, which also holds after the fragment has been
        // recreated.
        RationaleParams rationaleParams = new RationaleParams(getArguments());
        // mCallbacks is null when neither the parent fragment nor the context implements
        // PermissionCallbacks.
        RationaleClickListener listener = new RationaleClickListener(this, rationaleParams, mCallbacks);
        return rationaleParams.createDialog(getContext(), listener);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so that a detached host is not kept alive.
        mCallbacks = null;
    }
}
