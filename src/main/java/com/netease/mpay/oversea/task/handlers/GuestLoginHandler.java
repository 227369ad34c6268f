/*
 * Guest sign-in: the SignInHandler flow with LoginType.GUEST, so the stored login records that
 * type.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.storage.model.LoginType;

public class GuestLoginHandler extends SignInHandler {
    public GuestLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, LoginType.GUEST);
    }
}
