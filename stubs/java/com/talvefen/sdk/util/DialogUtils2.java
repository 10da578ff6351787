// Stand-in for the vendor SDK's DialogUtils2: confirm, message and input dialogs as MaterialDialog builders.
package com.talvefen.sdk.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talvefen.sdk.ui.widget.MaterialDialog;

public class DialogUtils2 {

    public static MaterialDialog.Builder getConfirmDialog(Context context, String message,
            DialogInterface.OnClickListener okListener) {
        return getConfirmDialog(context, message, okListener, null);
    }

    public static MaterialDialog.Builder getConfirmDialog(Context context, String message,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        return new MaterialDialog.Builder(context, null, message, null, okListener, true, cancelListener);
    }

    public static MaterialDialog.Builder getMessageDialog(Context context, String message) {
        return getMessageDialog(context, null, message);
    }

    public static MaterialDialog.Builder getMessageDialog(Context context, String title, CharSequence message) {
        return new MaterialDialog.Builder(context, title, message, null, null, false, null);
    }

    public static MaterialDialog.Builder getInputDialog(Context context, String title, String hint,
            DialogInterface.OnClickListener okListener) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setSingleLine();
        return new MaterialDialog.Builder(context, title, null, input, okListener, true, null);
    }
}
