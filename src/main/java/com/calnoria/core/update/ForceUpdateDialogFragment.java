package com.calnoria.core.update;

import android.app.Dialog;
import android.os.Bundle;

/**
 * The forced update prompt: only the button to the store, and no way to close it, so the app
 * stays on the splash until it is updated.
 */
public class ForceUpdateDialogFragment extends UpdateDialogFragment {

    public static ForceUpdateDialogFragment newInstance(String title, String message) {
        return withArguments(new ForceUpdateDialogFragment(), title, message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Has no close button and cannot be cancelled, so back and outside taps leave it open. It
        // bypasses the parent's onCreateDialog and so records no check time.
        Dialog dialog = createBuilder().setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
