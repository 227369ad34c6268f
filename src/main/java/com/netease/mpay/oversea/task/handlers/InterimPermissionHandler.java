package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

/**
 * The permission request of MpayInterimActivity (launch type 20).
 */
public class InterimPermissionHandler extends PermissionHandler {
    /**
     * Behaves as PermissionHandler; only the host activity differs.
     */
    public InterimPermissionHandler(Activity activity) {
        super(activity);
    }
}
