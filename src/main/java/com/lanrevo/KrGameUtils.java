/*
 * Offers one helper that shows a blocking alert with a single button.
 */
package com.lanrevo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class KrGameUtils {
    /**
     * Shows an alert that only its one button closes.
     */
    public static void showAlertDialog(Context context, String title, String message, String buttonText,
                                       DialogInterface.OnClickListener listener) {
        // setCancelable(false) stops both the back key and outside taps; the button dismisses the
        // dialog even when listener is null.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, listener)
                .show();
    }
}
