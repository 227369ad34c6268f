/*
 * create builds an AlertDialog from the error and listener and wraps it; nothing appears until
 * show is called. Leaving the dialog either way ends in the same single listener method, so
 * callers need only one continuation after a login error.
 */
package com.netease.mpay.oversea.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.task.modules.ApiError;

/**
 * Shows error.reason with one OK button; OK, or cancelling the dialog, calls the listener once.
 */
public class LoginErrorDialog {
    private final AlertDialog dialog;

    private LoginErrorDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * error must be non-null, since its reason is read directly. The listener is not checked here
     * and is only called when the user leaves the dialog.
     */
    public static LoginErrorDialog create(Activity activity, ApiError error, final LoginErrorListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(error.reason)
                .setPositiveButton(R.string.netease_mpay_oversea__ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button and the cancel listener below call the same method, so the
                        // listener cannot tell which way the dialog was left.
                        listener.onLoginError();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onLoginError();
                    }
                })
                .create();
        return new LoginErrorDialog(dialog);
    }

    public void show() {
        dialog.show();
    }
}
