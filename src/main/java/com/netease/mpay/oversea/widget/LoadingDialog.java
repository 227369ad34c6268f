/*
 * Process-wide singleton that holds at most one ProgressDialog. show dismisses any current dialog
 * before creating one on the given activity. dismiss works when nothing is showing and just clears
 * the reference.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The one progress dialog shown while the SDK works.
 */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();
    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.show();
    }

    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
