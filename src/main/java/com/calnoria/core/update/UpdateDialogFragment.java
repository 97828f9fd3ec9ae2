/*
 * Builds the update prompt from a title and message carried in the fragment's arguments, so they
 * survive the fragment being recreated. withArguments fills that Bundle for this class and its
 * subclasses, and createBuilder reads it back and adds the store button. onCreateDialog stores the
 * time of showing in shared preferences and adds the close button.
 * getLastCheckTimeStampPlusTimeInterval lets callers compute when the prompt is next due.
 */
package com.calnoria.core.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calnoria.core.R;

/**
 * The optional update prompt: the config's title and message, a button to the store and one to
 * close. Showing it records the time, so it is shown again only after CHECK_INTERVAL_MS.
 */
public class UpdateDialogFragment extends DialogFragment {

    private static final String PREFS = "update_pref";
    private static final String LAST_CHECK = "last_check";
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms; the L makes the last step of the arithmetic
     * long.
     */
    private static final long CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L;
    protected static final String TITLE = "title";
    protected static final String MESSAGE = "message";

    public static UpdateDialogFragment newInstance(String title, String message) {
        return withArguments(new UpdateDialogFragment(), title, message);
    }

    /**
     * Generic, so a subclass such as ForceUpdateDialogFragment gets its own type back, with the
     * same two argument keys.
     */
    protected static <T extends DialogFragment> T withArguments(T fragment, String title, String message) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no stored time the default 0 gives just CHECK_INTERVAL_MS, a point long past; after a
     * showing at time t it returns t + 86,400,000.
     */
    public static long getLastCheckTimeStampPlusTimeInterval(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(LAST_CHECK, 0) + CHECK_INTERVAL_MS;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The time is written each time the dialog is created, recreation included; apply writes
        // it in the background.
        getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(LAST_CHECK, System.currentTimeMillis()).apply();
        // A null listener means the button only dismisses the dialog.
        return createBuilder().setNegativeButton(R.string.dialog_update_negative, null).create();
    }

    protected AlertDialog.Builder createBuilder() {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(TITLE))
                .setMessage(getArguments().getString(MESSAGE))
                .setPositiveButton(R.string.dialog_update_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStore();
                    }
                });
    }

    /**
     * Tries the first store URL prefix with the package name appended, and falls back to the
     * second prefix when no activity handles the first.
     */
    private void openStore() {
        String packageName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.settings_googlemarket_url_prefix) + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.settings_googleplay_url_prefix) + packageName)));
        }
    }
}
