package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.storage.LoginInfoReader;
import com.netease.mpay.oversea.storage.model.LoginInfo;
import com.netease.mpay.oversea.storage.model.LoginType;
import com.netease.mpay.oversea.task.modules.ApiError;

import signin.SignInService;

/**
 * Signs in with one login type: the account is stored and reported to the payload's callback, a
 * refusal is reported as ApiError.ERR_CANCEL; then the activity closes.
 */
public class SignInHandler extends AbstractHandler {
    protected final TransmissionData.LoginData data;
    /**
     * Fixed by the subclass; it is both the sign-in name and the stored type.
     */
    private final LoginType type;

    public SignInHandler(Activity activity, TransmissionData.LoginData data, LoginType type) {
        super(activity);
        this.data = data;
        this.type = type;
    }

    /**
     * The login page of a web login; null for the others.
     */
    protected String getUrl(String deviceId) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LoginInfoReader reader = new LoginInfoReader(activity, data.appId);
        // The device id is created and saved on first use, so even a cancelled sign-in leaves one
        // stored.
        String deviceId = reader.getDeviceStore().getDevice().id;
        // The type is passed by enum name, for example "LINE_GAME"; the URL is null except for web
        // logins.
        SignInService.Account account = SignInService.signIn(type.name(), deviceId, getUrl(deviceId));
        if (null == account) {
            data.getCallback().onFailure(ApiError.ERR_CANCEL, "sign-in cancelled");
        } else {
            // Saved before the callback runs, so a stored-login read made from the callback finds
            // this account.
            reader.getLoginStore().saveLoginInfo(new LoginInfo(account.uid, account.token, type, account.account));
            data.getCallback().onSuccess(account.uid, account.token);
        }
        // Closed on both outcomes.
        activity.finish();
    }
}
