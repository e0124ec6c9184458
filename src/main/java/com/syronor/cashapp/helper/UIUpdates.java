/*
 * Builds a ProgressDialog with a message and a flag for whether it can be cancelled.
 */
package com.syronor.cashapp.helper;

import android.app.ProgressDialog;
import android.content.Context;

public class UIUpdates {

    /**
     * The dialog is returned unshown; callers show it.
     */
    public static ProgressDialog createProgressDialog(Context context, boolean cancelable, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
