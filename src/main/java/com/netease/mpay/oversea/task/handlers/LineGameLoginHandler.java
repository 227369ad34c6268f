/*
 * LINE Game sign-in: the SignInHandler flow with LoginType.LINE_GAME, so the stored login records
 * that type.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.storage.model.LoginType;

public class LineGameLoginHandler extends SignInHandler {
    public LineGameLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, LoginType.LINE_GAME);
    }
}
