/*
 * Sign-in handler for Twitter: it hands the activity and login payload to SignInHandler, tagged
 * with LoginType.TWITTER.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.storage.model.LoginType;

public class TwitterLoginHandler extends SignInHandler {
    public TwitterLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, LoginType.TWITTER);
    }
}
