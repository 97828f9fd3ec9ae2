/*
 * Shows a yes/no confirmation dialog and reports the user's choice to a listener. newInstance
 * stores the title and message in the arguments Bundle. onCreateDialog first resolves the
 * listener, preferring the target fragment over the hosting activity and throwing if neither
 * implements ConfirmationDialogListener, then builds the dialog with CustomDialogBuilder. Each
 * button hands back the original arguments, the target request code, and true for positive or
 * false for negative.
 */
package com.calnoria.core.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.FontHelper;
import com.calnoria.core.common.utils.FontManager;

public class ConfirmationDialogFragment extends DialogFragment {
    private static final String TITLE_ID = "TITLE_ID";
    private static final String MESSAGE_ID = "MESSAGE_ID";
    private ConfirmationDialogListener confirmationDialogListener;

    /**
     * Title and message travel in the arguments Bundle rather than fields, so they are available
     * again if the framework recreates the fragment.
     */
    public static ConfirmationDialogFragment newInstance(String title, String message) {
        ConfirmationDialogFragment frag = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_ID, title);
        args.putString(MESSAGE_ID, message);
        frag.setArguments(args);
        frag.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        return frag;
    }

    public interface ConfirmationDialogListener {
        /**
         * Receives the same arguments Bundle the dialog was created with, so any extra keys a
         * caller put in it come back here as well.
         */
        void onConfirmationDialogResult(Bundle arguments, int targetRequestCode, boolean response);
    }

    /**
     * Index passed to FontManager.getTypeFace to pick the typeface applied across the dialog's
     * view group.
     */
    public static final int INDEX_OF_DEFAULT_FONT = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Resolving first means a host without a listener fails here with ClassCastException,
        // rather than when a button is tapped.
        initiateListener();
        String title = getArguments().getString(TITLE_ID);
        String message = getArguments().getString(MESSAGE_ID);

        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        // One colour is used for both the title text and the divider.
        int headingColor = getResources().getColor(R.color.default_primary_color);
        Dialog dialog = builder.setTitle(title)
                .setMessage(message)
                .setTitleColor(headingColor)
                .setDividerColor(headingColor)
                .setPositiveButton(R.string.dialog_confirmation_positive,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (confirmationDialogListener != null) {
                                    confirmationDialogListener.onConfirmationDialogResult(getArguments(),
                                            getTargetRequestCode(), true);
                                }
                            }
                        }).setNegativeButton(R.string.dialog_confirmation_negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (confirmationDialogListener != null) {
                            confirmationDialogListener.onConfirmationDialogResult(getArguments(),
                                    getTargetRequestCode(), false);
                        }
                    }
                }).create();

        FontHelper.setFontOnViewGroup(FontManager.getTypeFace(getActivity(), INDEX_OF_DEFAULT_FONT), builder.getDialogView());
        return dialog;
    }

    /**
     * When both the target fragment and the activity implement the interface, the target fragment
     * wins.
     */
    protected void initiateListener() {
        confirmationDialogListener = getListenerFromTargetFrament();
        if (confirmationDialogListener == null) {
            confirmationDialogListener = getListenerFromActivity();
        }
        if (confirmationDialogListener == null) {
            throw new ClassCastException("Calling fragment/activity must implement ConfirmationDialogListener");
        }
    }

    ConfirmationDialogListener getListenerFromTargetFrament() {
        ConfirmationDialogListener targetFragment;
        try {
            // Casting a null target fragment yields null without throwing, so a dialog shown
            // without setTargetFragment falls through to the activity lookup. A target of the
            // wrong type is logged and treated as absent.
            targetFragment = (ConfirmationDialogListener) getTargetFragment();
        } catch (NullPointerException exception) {
            Log.w(LoginDialogFragment.class.getSimpleName(), "Calling fragment must call ConfirmationDialogFragment.setTargetFragment");
            targetFragment = null;
        } catch (ClassCastException exception) {
            Log.e(LoginDialogFragment.class.getSimpleName(), "Calling fragment must implement ConfirmationDialogListener");
            targetFragment = null;
        }
        return targetFragment;
    }

    ConfirmationDialogListener getListenerFromActivity() {
        ConfirmationDialogListener listener = null;
        try {
            // An activity that does not implement the interface is logged and yields null, which
            // initiateListener turns into an exception.
            listener = (ConfirmationDialogListener) getActivity();
        } catch (NullPointerException exception) {

        } catch (ClassCastException exception) {
            Log.e(LoginDialogFragment.class.getSimpleName(), "Calling activity must implement ConfirmationDialogListener");
            listener = null;
        }
        return listener;
    }
}
