package com.netease.mpay.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.netease.mpay.oversea.task.LoginMode;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.task.handlers.TransmissionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part in a login, run under Robolectric: a first login, a second one that resumes the
 * stored account, and one with an app id the settings do not know.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {
    @Test
    public void run() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The same app id twice: the second login finds what the first stored under that app id.
        login(game, "demo_app_id");
        login(game, "demo_app_id");
        login(game, "unknown_app_id");
    }

    private static void login(Activity game, final String appId) {
        MpayActivity.login(game, new TransmissionData.LoginData(appId, LoginMode.LOGIN, new MpayLoginCallback() {
            @Override
            public void onSuccess(String uid, String token) {
                System.out.println(appId + ": logged in, uid " + uid + ", token " + token);
            }

            @Override
            public void onFailure(int code, String message) {
                System.out.println(appId + ": login failed, " + code + " " + message);
            }
        }));
        // Robolectric records a started activity without running it; this builds MpayActivity from
        // the intent the game started and runs it through setup.
        Robolectric.buildActivity(MpayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }
}
