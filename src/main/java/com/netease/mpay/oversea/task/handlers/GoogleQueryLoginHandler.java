package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.storage.model.LoginType;

/**
 * Google sign-in on the query path (LoginMode.QUERY), used when Google login is off in the settings.
 */
public class GoogleQueryLoginHandler extends SignInHandler {
    public GoogleQueryLoginHandler(Activity activity, TransmissionData.LoginData data) {
        // Uses the same type as GoogleLoginHandler, so a login stored by either path looks the
        // same.
        super(activity, data, LoginType.GOOGLE);
    }
}
