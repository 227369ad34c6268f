/*
 * Reads the app id's stored login through LoginInfoReader, passes its uid and token to the
 * payload's callback, and closes the activity.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.storage.LoginInfoReader;
import com.netease.mpay.oversea.storage.model.LoginInfo;

/**
 * Resumes the stored login: its uid and token go to the payload's callback.
 */
public class ExistingAccountLoginHandler extends AbstractHandler {
    private final TransmissionData.LoginData data;

    public ExistingAccountLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity);
        this.data = data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires a stored login for this app id, because getLoginInfo returns null when no uid
        // is stored.
        LoginInfo loginInfo = new LoginInfoReader(activity, data.appId).getLoginStore().getLoginInfo();
        data.getCallback().onSuccess(loginInfo.uid, loginInfo.token);
        activity.finish();
    }
}
