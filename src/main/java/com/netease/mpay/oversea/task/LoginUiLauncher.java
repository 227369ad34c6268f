package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.task.handlers.TransmissionData;

public class LoginUiLauncher {
    /**
     * Starts MpayActivity with the login UI (launch type 27) for the payload.
     */
    public static void launch(Activity activity, TransmissionData.LoginDataWithUI data) {
        Intent intent = new Intent();
        intent.putExtra("data", data);
        MpayActivity.launchLogin(activity, 27, intent);
    }
}
