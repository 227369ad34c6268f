package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.storage.model.LoginType;

/**
 * Signs in at the login page of the payload's URL. A page of no login type (launch types 15 and
 * 17) is stored as LoginType.UNKNOWN.
 */
public class WebLoginHandler extends SignInHandler {
    public WebLoginHandler(Activity activity, TransmissionData.WebData data) {
        this(activity, data, LoginType.UNKNOWN);
    }

    /**
     * For subclasses that sign in at the payload's page URL but store a login type other than
     * UNKNOWN.
     */
    protected WebLoginHandler(Activity activity, TransmissionData.WebData data, LoginType type) {
        super(activity, data, type);
    }

    /**
     * The device id is not used here: the address is the payload's URL exactly as given.
     */
    @Override
    protected String getUrl(String deviceId) {
        // The cast holds because every constructor takes a WebData.
        return ((TransmissionData.WebData) data).url;
    }
}
