/*
 * DMM sign-in is the SignInHandler flow with LoginType.DMM. start wraps the payload as the data
 * extra and launches it with type 14 through MpayInterimActivity rather than MpayActivity.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.storage.model.LoginType;

/**
 * DMM sign-in, run in MpayInterimActivity (launch type 14).
 */
public class DmmLoginHandler extends SignInHandler {
    public DmmLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, LoginType.DMM);
    }

    public static void start(Activity activity, TransmissionData.LoginData data) {
        Intent intent = new Intent();
        intent.putExtra("data", data);
        MpayInterimActivity.launchLogin(activity, 14, intent);
    }
}
