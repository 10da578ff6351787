// Stand-in for the vendor SDK's DialogUtils: a plain AlertDialog message box.
package com.talvefen.sdk.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    public static AlertDialog.Builder getMessageDialog(Context context, String message) {
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null);
    }
}
