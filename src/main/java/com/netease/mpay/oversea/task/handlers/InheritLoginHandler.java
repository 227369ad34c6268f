package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.SdkManager;
import com.netease.mpay.oversea.storage.model.LoginType;
import com.netease.mpay.oversea.task.modules.request.InheritRequest;

/**
 * Inherit login at the payload's URL or, given none, at the inherit page of this device.
 */
public class InheritLoginHandler extends WebLoginHandler {
    public InheritLoginHandler(Activity activity, TransmissionData.WebData data) {
        super(activity, data, LoginType.INHERIT);
    }

    @Override
    protected String getUrl(String deviceId) {
        String url = super.getUrl(deviceId);
        // Only null falls back to the inherit page; any other value from super.getUrl, an empty
        // one included, is used as it is.
        if (null == url) {
            url = InheritRequest.buildUrl(activity, data.appId, deviceId, SdkManager.getInstance().getInheritParams());
        }
        return url;
    }
}
