package com.calnoria.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnoria.core.R;

/**
 * AlertDialog builder that shows the title and message in the app's own dialog layout, so their
 * colours and font can be set; the buttons stay the platform's.
 */
public class CustomDialogBuilder extends AlertDialog.Builder {

    private final ViewGroup dialogView;
    private final TextView title;
    private final TextView message;
    private final View divider;

    public CustomDialogBuilder(Context context) {
        super(context);
        // With a null root, the layout_ attributes of the layout's root are dropped.
        dialogView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null, false);
        title = (TextView) dialogView.findViewById(R.id.alertTitle);
        message = (TextView) dialogView.findViewById(R.id.message);
        divider = dialogView.findViewById(R.id.titleDivider);
        // The title and message are shown only through this view, because the overrides below
        // never pass them to the platform builder.
        setView(dialogView);
    }

    @Override
    public CustomDialogBuilder setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    @Override
    public CustomDialogBuilder setMessage(CharSequence text) {
        message.setText(text);
        return this;
    }

    public CustomDialogBuilder setTitleColor(int color) {
        title.setTextColor(color);
        return this;
    }

    public CustomDialogBuilder setDividerColor(int color) {
        divider.setBackgroundColor(color);
        return this;
    }

    /**
     * The layout holding the title and message.
     */
    public ViewGroup getDialogView() {
        return dialogView;
    }
}
