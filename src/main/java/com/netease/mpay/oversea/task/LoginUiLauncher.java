package com.netease.mpay.oversea.task;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.task.handlers.TransmissionData;

public class LoginUiLauncher {
    /**
     * Starts MpayActivity with the login UI (launch type 27) for the payload, with request code 7:
     * the launching MpayActivity closes when the login UI returns to it.
     */
    public static void launch(Activity activity, TransmissionData.LoginDataWithUI data) {
        Intent intent = new Intent(activity, MpayActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("launch_type", 27);
        // AbstractHandler applies this orientation to the started screen.
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        activity.startActivityForResult(intent, 7);
    }
}
