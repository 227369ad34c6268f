/*
 * onCreate reads the LoginData payload from the intent. It builds a vertical layout with a title
 * bar and one button for each login type that has a launch mapping and is also in SdkManager's
 * enabled set. A click builds a new payload with the same app id, mode and callback, hands it to
 * the matching screen, and finishes this one. The data field is set only in onCreate, so login and
 * onBackPressed must run after it.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkManager;
import com.netease.mpay.oversea.storage.model.LoginType;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.widget.TitleBarView;

/**
 * The login screen: a title bar and one button per enabled login type. A button starts that login
 * and closes this screen; back reports ApiError.ERR_CANCEL and closes it.
 */
public class ChannelLoginUiHandler extends AbstractHandler {
    /**
     * Set in onCreate; login and onBackPressed read it, so they depend on onCreate having run.
     */
    private TransmissionData.LoginData data;

    public ChannelLoginUiHandler(Activity activity) {
        super(activity);
    }

    /**
     * The launch type that MpayActivity.createHandler maps the login type to (14: DMM, run by
     * MpayInterimActivity) and the button label; null for UNKNOWN.
     */
    private static int[] launchTypeAndLabel(LoginType type) {
        // For example, LINE gives {21, the LINE label}; UNKNOWN reaches default and gets null.
        switch (type) {
            case GUEST:
                return new int[]{12, R.string.netease_mpay_oversea__login_guest};
            case FACEBOOK:
                return new int[]{10, R.string.netease_mpay_oversea__login_facebook};
            case GOOGLE:
                return new int[]{11, R.string.netease_mpay_oversea__login_google};
            case TWITTER:
                return new int[]{13, R.string.netease_mpay_oversea__login_twitter};
            case LINE:
                return new int[]{21, R.string.netease_mpay_oversea__login_line};
            case LINE_GAME:
                return new int[]{22, R.string.netease_mpay_oversea__login_line_game};
            case STEAM:
                return new int[]{18, R.string.netease_mpay_oversea__login_steam};
            case PSN:
                return new int[]{25, R.string.netease_mpay_oversea__login_psn};
            case DMM:
                return new int[]{14, R.string.netease_mpay_oversea__login_dmm};
            case AMAZON:
                return new int[]{19, R.string.netease_mpay_oversea__login_amazon};
            case INHERIT:
                return new int[]{16, R.string.netease_mpay_oversea__login_inherit};
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        data = activity.getIntent().getParcelableExtra("data");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new TitleBarView(activity, activity.getString(R.string.netease_mpay_oversea__login_title)),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Buttons follow the enum order, so GUEST comes first and INHERIT last when all types are
        // enabled.
        for (final LoginType type : LoginType.values()) {
            // Declared final so the click listener below can capture it.
            final int[] launch = launchTypeAndLabel(type);
            // A name in the settings that matches no type becomes UNKNOWN, which has no mapping.
            // With nothing enabled, the screen shows only the title bar.
            if (null == launch || !SdkManager.getInstance().isLoginTypeEnabled(type)) {
                continue;
            }
            Button button = new Button(activity);
            button.setText(launch[1]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    login(launch[0]);
                }
            });
            layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        activity.setContentView(layout);
    }

    private void login(int launchType) {
        // The BaseData constructor always takes the next callback id, so this registers the same
        // callback again under a fresh id.
        TransmissionData.LoginData loginData = new TransmissionData.LoginData(data.appId, data.loginMode, data.getCallback());
        // DMM (14) goes through DmmLoginHandler.start into MpayInterimActivity. Every other type
        // goes to MpayActivity with the payload as the intent's data extra.
        if (14 == launchType) {
            DmmLoginHandler.start(activity, loginData);
        } else {
            Intent intent = new Intent();
            intent.putExtra("data", loginData);
            MpayActivity.launchLogin(activity, launchType, intent);
        }
        // Finishing after the launch takes this screen off the back stack, so leaving the login
        // does not return to it.
        activity.finish();
    }

    @Override
    public boolean onBackPressed() {
        // Reports the cancel with a null message. Returning true tells the activity the back press
        // was taken.
        data.getCallback().onFailure(ApiError.ERR_CANCEL, null);
        activity.finish();
        return true;
    }
}
