/*
 * Called when the user leaves a LoginErrorDialog, either by OK or by cancelling.
 */
package com.netease.mpay.oversea.widget.dialog;

public interface LoginErrorListener {
    void onLoginError();
}
