// Stand-in for the vendor SDK's MaterialDialog: an AlertDialog with a builder that may hold a text input.
package com.talvefen.sdk.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public class MaterialDialog extends AlertDialog {

    MaterialDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private final CharSequence title, message;
        private final EditText input;
        private final DialogInterface.OnClickListener positive, negative;
        private final boolean hasNegative;

        /** input may be null; hasNegative adds a cancel button calling negative (may be null). */
        public Builder(Context context, CharSequence title, CharSequence message, EditText input,
                DialogInterface.OnClickListener positive, boolean hasNegative,
                DialogInterface.OnClickListener negative) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.input = input;
            this.positive = positive;
            this.hasNegative = hasNegative;
            this.negative = negative;
        }

        public MaterialDialog create() {
            final MaterialDialog dialog = new MaterialDialog(context);
            if (title != null && title.length() > 0) dialog.setTitle(title);
            if (message != null) dialog.setMessage(message);
            if (input != null) dialog.setView(input);
            // an input dialog stays open until its listener dismisses it, so the text can be corrected
            dialog.setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok),
                    input == null ? positive : null);
            if (hasNegative) dialog.setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), negative);
            if (input != null && positive != null) {
                dialog.setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        dialog.getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                positive.onClick(dialog, BUTTON_POSITIVE);
                            }
                        });
                    }
                });
            }
            return dialog;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public String getInputString() {
            return input.getText().toString();
        }
    }
}
