/*
 * A lightweight activity on the plain platform Activity runs two flows outside MpayActivity: DMM
 * login (type 14) and the interim permission handler (type 20). Like MpayActivity, it reads
 * launch_type and data, forwards every lifecycle event to one AbstractHandler, and finishes when
 * it is recreated without SDK initialization. Permission launches skip SDK init and create their
 * handler at once. Login launches first initialize the SDK for data.appId and create the handler
 * only on success.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mpay.oversea.SdkManager;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.tools.Utils;

public class MpayInterimActivity extends Activity {
    /**
     * Set at once for type 20 or from the init success runnable; it stays null until then, and
     * every forwarding method checks for that.
     */
    private AbstractHandler handler;
    /**
     * Read back from the "consts0" key that onSaveInstanceState writes; onCreate uses it to detect
     * recreation.
     */
    private boolean restoredFlag = false;

    /**
     * The caller's requested orientation travels in the intent, and the launch type doubles as the
     * request code.
     */
    protected static void startActivityWithOrientation(Activity activity, Intent intent, int requestCode) {
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        activity.startActivityForResult(intent, requestCode);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            return;
        }
        restoredFlag = savedInstanceState.getBoolean("consts0", false);
    }

    private void handleLaunchIntent(final Bundle savedInstanceState, Intent intent) {
        try {
            final int launchType = intent.getIntExtra("launch_type", -1);
            // Type 20 needs no app id or SDK init, so its handler is created with null data and
            // started straight away.
            if (20 == launchType) {
                handler = createHandler(launchType, null);
                if (null != handler) {
                    handler.onCreate(savedInstanceState);
                }
                return;
            }

            final TransmissionData.LoginData data = intent.getParcelableExtra("data");
            // Missing data or app id finishes the activity silently, without notifying any
            // callback.
            if (null == data || !(data instanceof TransmissionData.LoginData) || TextUtils.isEmpty(data.appId)) {
                finish();
                return;
            }
            SdkManager.getInstance().init(this, data.appId, new SdkManager.InitCallback() {
                @Override
                public void onResult(int retCode, String errMsg) {
                    // Init failure maps -1 to 1005 and reports it to the login callback, then the
                    // activity finishes as MpayActivity does. Unlike MpayActivity, no loading
                    // dialog is shown.
                    data.getCallback().onFailure(-1 == retCode ? 1005 : retCode, errMsg);
                    finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Unlike MpayActivity, any existing handler is replaced on each successful
                    // init, so onNewIntent yields a fresh handler.
                    handler = createHandler(launchType, data);
                    if (null != handler) {
                        handler.onCreate(savedInstanceState);
                    }
                }
            });
        } catch (Exception e) {
            Logging.logStackTrace(e);
            finish();
        }
    }

    /**
     * The caller picks type 14 or 20 through the type argument, and for login it must already have
     * put the "data" extra on the intent.
     */
    public static void launchLogin(Activity activity, int type, Intent intent) {
        intent.putExtra("launch_type", type);
        intent.setClass(activity, MpayInterimActivity.class);
        startActivityWithOrientation(activity, intent, type);
    }

    public static void launchPermission(Activity activity, int type, Intent intent) {
        intent.putExtra("launch_type", type);
        intent.setClass(activity, MpayInterimActivity.class);
        startActivityWithOrientation(activity, intent, type);
    }

    /**
     * Types other than 14 and 20 get a FallbackHandler; unlike MpayActivity, no callback is
     * notified and the activity is not closed here.
     */
    protected AbstractHandler createHandler(int launchType, TransmissionData.LoginData data) {
        switch (launchType) {
            case 14:
                return new DmmLoginHandler(this, data);
            case 20:
                return new InterimPermissionHandler(this);
            default:
                return new FallbackHandler(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null == handler) return;

        handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (null == handler) {
            super.onBackPressed();
            return;
        }
        if (!handler.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.changeLanguage(this, Config.language);
        if (null == handler) return;

        handler.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restoreState(savedInstanceState);

        // A recreated instance without an initialized SDK finishes at once, as in MpayActivity.
        if (restoredFlag && !Config.initialized) {
            finish();
            return;
        }

        Utils.changeLanguage(this, Config.language);

        final Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }

        // Window features are requested here, before any handler can set content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        handleLaunchIntent(savedInstanceState, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null == handler) return;

        handler.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (null != intent) {
            handleLaunchIntent(new Bundle(), intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null == handler) return;

        handler.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null == handler) return;
        handler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(Utils.changeLocale(Config.language));
        } else {
            config.locale = Utils.changeLocale(Config.language);
        }
        onConfigurationChanged(config);
        super.onRestart();
        if (null == handler) return;

        handler.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
        if (null == handler) return;

        handler.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null == handler) return;

        handler.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the bundle so a recreated instance sets restoredFlag in restoreState.
        outState.putBoolean("consts0", true);

        if (null == handler) return;

        handler.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null == handler) return;

        handler.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null == handler) return;

        handler.onStop();
    }
}
