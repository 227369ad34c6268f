/*
 * PSN login: WebLoginHandler with LoginType.PSN, taking a WebData payload that can carry a URL.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.storage.model.LoginType;

public class PsnLoginHandler extends WebLoginHandler {
    public PsnLoginHandler(Activity activity, TransmissionData.WebData data) {
        super(activity, data, LoginType.PSN);
    }
}
