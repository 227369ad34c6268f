/*
 * Facebook sign-in: the SignInHandler flow with LoginType.FACEBOOK, so the stored login records
 * that type.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.storage.model.LoginType;

public class FacebookLoginHandler extends SignInHandler {
    public FacebookLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, LoginType.FACEBOOK);
    }
}
