/*
 * Google sign-in: the SignInHandler flow with LoginType.GOOGLE, so the stored login records that
 * type.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.storage.model.LoginType;

public class GoogleLoginHandler extends SignInHandler {
    public GoogleLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, LoginType.GOOGLE);
    }
}
