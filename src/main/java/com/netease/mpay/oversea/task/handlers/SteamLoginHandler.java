/*
 * Steam login: WebLoginHandler with LoginType.STEAM, taking a WebData payload that can carry a
 * URL.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.storage.model.LoginType;

public class SteamLoginHandler extends WebLoginHandler {
    public SteamLoginHandler(Activity activity, TransmissionData.WebData data) {
        super(activity, data, LoginType.STEAM);
    }
}
