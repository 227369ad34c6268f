/*
 * Hosts the SDK's login, web and permission flows in one fragment activity that hands its
 * lifecycle to a single AbstractHandler. Static launchers put a parcelable "data" extra and an
 * integer "launch_type" into an intent, then start this activity for result and pass on the
 * caller's requested orientation. On creation the activity reads the launch type and data and
 * initializes the SDK for data.appId. Only after init succeeds does createHandler build a handler:
 * it maps each launch type to a handler class, and for type 0 it picks a channel, stored-account
 * or fresh-login path. Later lifecycle, back, permission and result events go to that handler
 * whenever one exists.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SdkManager;
import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.common.StringResolver;
import com.netease.mpay.oversea.storage.LoginInfoReader;
import com.netease.mpay.oversea.storage.model.LoginInfo;
import com.netease.mpay.oversea.storage.model.LoginType;
import com.netease.mpay.oversea.task.LoginMode;
import com.netease.mpay.oversea.task.LoginUiLauncher;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.modules.request.InheritRequest;
import com.netease.mpay.oversea.tools.Logging;
import com.netease.mpay.oversea.tools.Utils;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.TitleBarView;
import com.netease.mpay.oversea.widget.ViewUtils;
import com.netease.mpay.oversea.widget.dialog.LoginErrorDialog;
import com.netease.mpay.oversea.widget.dialog.LoginErrorListener;
import com.netease.mpay.oversea.widget.layout.LayoutAdjuster;

public class MpayActivity extends FragmentActivity {
    /**
     * The one handler that receives forwarded events; it stays null until SDK init completes or
     * when a selector returns null, so every forwarding method checks it first.
     */
    protected AbstractHandler handler;
    /**
     * True when this instance was recreated from a bundle that onSaveInstanceState marked with
     * "consts0"; onCreate uses it to finish rather than continue when Config.initialized is false.
     */
    private boolean restoredFlag = false;

    /**
     * Values for the CHANNEL_LOGIN_TYPE extra; channelLoginWithUI stores
     * CHANNEL_LOGIN_TYPE_CHANNEL under this key.
     */
    public static final int CHANNEL_LOGIN_TYPE_AUTO = 0;
    public static final int CHANNEL_LOGIN_TYPE_CHANNEL = 1;
    public static final String CHANNEL_LOGIN_TYPE = "login_type";

    /**
     * Resolves launch type 0: with channel login configured in SdkManager it goes to the channel
     * UI handler, otherwise it inspects the stored login record.
     */
    private AbstractHandler chooseLoginHandler(TransmissionData.LoginData data) {
        if (SdkManager.getInstance().isChannelLogin()) {
            return createChannelLoginHandler(data);
        } else {
            return createDefaultLoginHandler(data);
        }
    }

    /**
     * Maps a stored LoginType to its provider's launch type and wraps appId, mode and callback in
     * fresh transmission data. INHERIT always uses LoginMode.INHERIT_LOGIN, whatever mode is
     * passed. DMM and unrecognised types return null, so the caller's handler stays null and no
     * lifecycle event is forwarded.
     */
    private AbstractHandler createLoginHandler(final String appId, LoginType type, final LoginMode loginMode,
                                               final MpayLoginCallback mpayLoginCallback) {
        if (type == LoginType.GUEST) {
            return createHandler(12, new TransmissionData.LoginData(appId, loginMode, mpayLoginCallback));
        } else if (type == LoginType.FACEBOOK) {
            return createHandler(10, new TransmissionData.LoginData(appId, loginMode, mpayLoginCallback));
        } else if (type == LoginType.GOOGLE) {
            return createHandler(11, new TransmissionData.LoginData(appId, loginMode, mpayLoginCallback));
        } else if (type == LoginType.TWITTER) {
            return createHandler(13, new TransmissionData.LoginData(appId, loginMode, mpayLoginCallback));
        } else if (type == LoginType.LINE) {
            return createHandler(21, new TransmissionData.LoginData(appId, loginMode, mpayLoginCallback));
        } else if (type == LoginType.LINE_GAME) {
            return createHandler(22, new TransmissionData.LoginData(appId, loginMode, mpayLoginCallback));
        } else if (type == LoginType.STEAM) {
            // STEAM and PSN carry the login URL that SdkManager supplies, wrapped as WebData for a
            // web-based handler.
            return createHandler(18, new TransmissionData.WebData(appId, loginMode, SdkManager.getInstance().getSteamLoginUrl(), null, mpayLoginCallback));
        } else if (type == LoginType.PSN) {
            return createHandler(25, new TransmissionData.WebData(appId, loginMode, SdkManager.getInstance().getPsnLoginUrl(), null, mpayLoginCallback));
        } else if (type == LoginType.DMM) {
            // DMM login runs in MpayInterimActivity, so this activity starts that flow and closes
            // itself instead of returning a handler.
            DmmLoginHandler.start(this, new TransmissionData.LoginData(appId, loginMode, mpayLoginCallback));
            close();
            return null;
        } else if (type == LoginType.AMAZON) {
            return createHandler(19, new TransmissionData.LoginData(appId, loginMode, mpayLoginCallback));
        } else if (type == LoginType.INHERIT) {
            // The inherit URL is built from the stored device id and SdkManager's inherit
            // parameters.
            final String url = InheritRequest.buildUrl(this, appId, new LoginInfoReader(this, appId).getDeviceStore().getDevice().id, SdkManager.getInstance().getInheritParams());
            return createHandler(16, new TransmissionData.WebData(appId, LoginMode.INHERIT_LOGIN, url, null, mpayLoginCallback));
        } else {
            // Any other stored type is treated as an expired login: an error dialog with code 1002
            // is shown and no handler is returned.
            final ApiError error = new ApiError(1002, StringResolver.getString(this, R.string.netease_mpay_oversea__login_expired));
            LoginErrorDialog.create(this, error, new LoginErrorListener() {
                @Override
                public void onLoginError() {
                    // In AUTO_LOGIN mode the in-progress flag is cleared so a later login can
                    // start, the caller gets code 1006 with the dialog's reason, and the activity
                    // finishes; in other modes the login UI opens in USER_CENTER mode instead.
                    if (LoginMode.AUTO_LOGIN == loginMode) {
                        Config.loginInProgress.set(false);
                        if (mpayLoginCallback != null) {
                            mpayLoginCallback.onFailure(1006, error.reason);
                        }
                        finish();
                    } else {
                        LoginUiLauncher.launch(MpayActivity.this, new TransmissionData.LoginDataWithUI(appId, LoginMode.USER_CENTER, false, mpayLoginCallback));
                    }
                }
            }).show();
            return null;
        }
    }

    /**
     * The caller's requested orientation travels as the "activity_orientation" extra; each
     * launcher in this class passes its launch type as the request code too.
     */
    protected static void startActivityWithOrientation(Activity activity, Intent intent, int requestCode) {
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A null bundle, as on a fresh start, leaves restoredFlag at its default false.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            return;
        }
        restoredFlag = savedInstanceState.getBoolean("consts0", false);
    }

    /**
     * The loading dialog stays up while the SDK initializes for data.appId. The handler is created
     * only in the success runnable, so lifecycle calls that arrive before init finishes see a null
     * handler. Any exception while reading extras or starting init is logged, and the activity
     * finishes.
     */
    private void handleLaunchIntent(final Bundle savedInstanceState, Intent intent) {
        try {
            // A missing extra gives -1, which createHandler's default branch turns into a 1005
            // failure and a FallbackHandler.
            final int launchType = intent.getIntExtra("launch_type", -1);
            final TransmissionData.BaseData data = intent.getParcelableExtra("data");

            // Without data or an app id nothing can be initialized, so the activity closes without
            // calling any callback.
            if (null == data || TextUtils.isEmpty(data.appId)) {
                finish();
                return;
            }
            showLoading();
            SdkManager.getInstance().init(this, data.appId, new SdkManager.InitCallback() {
                @Override
                public void onResult(int retCode, String errMsg) {
                    // On init failure the error goes to the callback that the data type carries. A
                    // retCode of -1 becomes 2003 for payment data, which applies only with launch
                    // type 23, and 1005 for login data; feedback data gets a bare failure. For
                    // example, retCode -1 on a login launch reaches onFailure as 1005, and the
                    // activity then finishes.
                    if (launchType == 23 && data instanceof TransmissionData.PaymentWebData) {
                        ((TransmissionData.PaymentWebData) data).getCallback().onPaymentFinish(-1 == retCode ? 2003 : retCode);
                    } else if (data instanceof TransmissionData.LoginData) {
                        ((TransmissionData.LoginData) data).getCallback().onFailure(-1 == retCode ? 1005 : retCode, errMsg);
                    } else if (data instanceof TransmissionData.FeedbackData) {
                        ((TransmissionData.FeedbackData) data).getCallback().onFailure();
                    }
                    finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstance().dismiss();
                    // An existing handler is kept, so when onNewIntent completes init again the
                    // same handler gets a second onCreate with the new empty bundle.
                    if (null == handler) {
                        handler = createHandler(launchType, data);
                    }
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
     * Starts the auto-login flow with launch type and request code 28, which resumes the stored
     * account or reruns its provider login in AUTO_LOGIN mode.
     */
    public static void autoLogin(Activity activity, TransmissionData.LoginData data) {
        Intent it = new Intent();
        it.putExtra("data", data);
        it.putExtra("launch_type", 28);
        it.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, it, 28);
    }

    /**
     * Type 27 builds a ChannelLoginUiHandler from the activity alone, so the login data is not
     * passed on.
     */
    private AbstractHandler createChannelLoginHandler(TransmissionData.LoginData data) {
        return createHandler(27, data);
    }

    /**
     * Chooses a normal login path from the stored account. With no stored record a fresh login
     * starts. A record without a token reruns its provider's login, and a record with a token is
     * resumed through ExistingAccountLoginHandler (type 24).
     */
    private AbstractHandler createDefaultLoginHandler(TransmissionData.LoginData data) {
        LoginInfoReader infoReader = new LoginInfoReader(this, data.appId);
        LoginInfo loginInfo = infoReader.getLoginStore().getLoginInfo();
        MpayLoginCallback mpayLoginCallback = data.getCallback();
        if (null == loginInfo) {
            Logging.log("====new account login=====");
            String invalidUid = new LoginInfoReader(this, data.appId).getLoginStore().getInvalidUid();
            // With no stored record but a non-empty invalid uid, guest login (type 12) runs
            // directly in LOGIN mode and the GOOGLE query step is skipped.
            if (!TextUtils.isEmpty(invalidUid)) {
                return createHandler(12, new TransmissionData.LoginData(data.appId, LoginMode.LOGIN, mpayLoginCallback));
            }

            // Otherwise GOOGLE runs in QUERY mode when that type is enabled; if it is not, guest
            // login is the fallback.
            if (SdkManager.getInstance().isLoginTypeEnabled(LoginType.GOOGLE)) {
                return createHandler(11, new TransmissionData.LoginData(data.appId, LoginMode.QUERY, mpayLoginCallback));
            } else {
                return createHandler(12, new TransmissionData.LoginData(data.appId, LoginMode.LOGIN, mpayLoginCallback));
            }
        } else {
            if (TextUtils.isEmpty(loginInfo.token)) {
                // A record without a token cannot be resumed, so it is cleared and the user logs
                // in again through the provider named by loginInfo.type, in LOGIN mode.
                loginInfo.clear();
                Logging.log("new LoginInfo:\n" + "uid:" + loginInfo.uid + "\n" + "token:" + loginInfo.token + "\n" + "type:" + loginInfo.type.name() + "\n" + "account:" + loginInfo.account);
                return createLoginHandler(data.appId, loginInfo.type, LoginMode.LOGIN, mpayLoginCallback);
            } else {
                return createHandler(24, data);
            }
        }
    }

    /**
     * On landscape builds, when the content width plus a margin on each side reaches the screen
     * width, every child of the root content view is registered with LayoutAdjuster. Title bars
     * contribute only their back button on the left side, while other children are inset on both
     * sides. On portrait builds any earlier adjustment of this window is restored.
     */
    private void adjustLandscapeLayout() {
        if (getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
            ViewGroup contentContainer = findViewById(android.R.id.content);
            ViewGroup contentView = null;
            if (null != contentContainer) {
                contentView = (ViewGroup) contentContainer.getChildAt(0);
            }
            if (null != contentView) {
                if (0 >= contentView.getChildCount()) {
                    return;
                }
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Example: a 1920 px wide screen, 1800 px wide content and a 60 px margin give
                // 1800 + 120 = 1920, which fills the width, so the adjustment runs.
                if (metrics.widthPixels <= contentView.getWidth() + 2 * ViewUtils.getMargin(this, 0)) {
                    // Slots for null children stay null in the array passed to adjust.
                    LayoutAdjuster.LayoutItem[] items = new LayoutAdjuster.LayoutItem[contentView.getChildCount()];
                    for (int i = 0; i < contentView.getChildCount(); ++i) {
                        final View child = contentView.getChildAt(i);
                        if (null != child) {
                            if (child instanceof TitleBarView) {
                                items[i] = new LayoutAdjuster.LayoutItem(
                                        child.findViewById(R.id.netease_mpay_oversea__title_bar_back), true, LayoutAdjuster.SIDE_LEFT);
                            } else {
                                items[i] = new LayoutAdjuster.LayoutItem(child, false, LayoutAdjuster.SIDE_LEFT | LayoutAdjuster.SIDE_RIGHT);
                            }
                        }
                    }
                    LayoutAdjuster.getInstance(this).adjust(this, getWindow(), items);
                }
            }
        } else {
            LayoutAdjuster.getInstance(this).restore(this, getWindow());
        }
    }

    /**
     * Starts the channel login UI with launch type and request code 27 and marks the intent with
     * CHANNEL_LOGIN_TYPE_CHANNEL.
     */
    public static void channelLoginWithUI(Activity activity, TransmissionData.LoginData data) {
        final Intent it = new Intent();
        it.putExtra("data", data);
        it.putExtra("launch_type", 27);
        it.putExtra(CHANNEL_LOGIN_TYPE, CHANNEL_LOGIN_TYPE_CHANNEL);
        it.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, it, 27);
    }

    /**
     * Only the launch type and target class are added here, so the caller's intent must already
     * carry the "data" extra; launchLogin below works the same way for any type.
     */
    public static void launchInheritLogin(Activity activity, Intent intent) {
        intent.putExtra("launch_type", 16);
        intent.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, intent, 16);
    }

    public static void launchLogin(Activity activity, int type, Intent intent) {
        intent.putExtra("launch_type", type);
        intent.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, intent, type);
    }

    /**
     * Type 0 lets createHandler decide between channel, stored-account and fresh login.
     */
    public static void login(Activity activity, TransmissionData.LoginData data) {
        Intent it = new Intent();
        it.putExtra("data", data);
        it.putExtra("launch_type", 0);
        it.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, it, 0);
    }

    /**
     * Maps a launch type to the handler that drives that flow; each cast assumes the data subtype
     * that type is launched with. Types 16, 18 and 25 rebuild WebData from the login data's mode
     * and callback, taking the URL from SdkManager, or null for type 16. Types 0 and 28 delegate
     * to selectors that can return null.
     */
    protected AbstractHandler createHandler(int launchType, TransmissionData.BaseData data) {
        switch (launchType) {
            case 0:
                return chooseLoginHandler((TransmissionData.LoginData) data);
            case 12:
                return new GuestLoginHandler(this, (TransmissionData.LoginData) data);
            case 10:
                return new FacebookLoginHandler(this, (TransmissionData.LoginData) data);
            case 11:
                // Type 11 uses GoogleLoginHandler or GoogleQueryLoginHandler, depending on
                // SdkManager.useGoogleLogin().
                if (SdkManager.getInstance().useGoogleLogin()) {
                    return new GoogleLoginHandler(this, (TransmissionData.LoginData) data);
                } else {
                    return new GoogleQueryLoginHandler(this, (TransmissionData.LoginData) data);
                }
            case 13:
                return new TwitterLoginHandler(this, (TransmissionData.LoginData) data);
            case 21:
                return new LineLoginHandler(this, (TransmissionData.LoginData) data);
            case 22:
                return new LineGameLoginHandler(this, (TransmissionData.LoginData) data);
            case 16:
                return new InheritLoginHandler(this, new TransmissionData.WebData(data.appId, LoginMode.INHERIT_LOGIN, null, null, ((TransmissionData.LoginData) data).getCallback()));
            case 18:
                final TransmissionData.LoginData steamData = (TransmissionData.LoginData) data;
                return new SteamLoginHandler(this, new TransmissionData.WebData(data.appId, steamData.loginMode, SdkManager.getInstance().getSteamLoginUrl(), null, steamData.getCallback()));
            case 25:
                final TransmissionData.LoginData psnData = (TransmissionData.LoginData) data;
                return new PsnLoginHandler(this, new TransmissionData.WebData(data.appId, psnData.loginMode, SdkManager.getInstance().getPsnLoginUrl(), null, psnData.getCallback()));
            case 19:
                return new AmazonLoginHandler(this, (TransmissionData.LoginData) data);
            case 15:
                return new WebLoginHandler(this, (TransmissionData.WebData) data);
            case 17:
                return new WebLoginHandler(this, (TransmissionData.WebData) data);
            case 24:
                return new ExistingAccountLoginHandler(this, (TransmissionData.LoginData) data);
            case 28:
                return autoLogin((TransmissionData.LoginData) data);
            case 26:
                return new PermissionHandler(this);
            case 27:
                return new ChannelLoginUiHandler(this);
            default:
                // Unknown types, -1 included, report 1005 to the callback when the data is login
                // data; a cast failure on other data is swallowed. The activity is then closed,
                // and a FallbackHandler is still returned so forwarded events have a target while
                // it finishes.
                if (null != data) {
                    try {
                        MpayLoginCallback callback = ((TransmissionData.LoginData) data).getCallback();
                        if (null != callback) {
                            callback.onFailure(1005, null);
                        }
                    } catch (Exception e) {
                        // it's not login action
                    }
                }
                close();
                return new FallbackHandler(this);
        }
    }

    protected void showLoading() {
        LoadingDialog.getInstance().show(this);
    }

    /**
     * Selector for type 28: a stored record with a token is resumed by
     * ExistingAccountLoginHandler. Otherwise the record is cleared and its provider login runs in
     * AUTO_LOGIN mode, so failures reach the caller's callback.
     */
    public AbstractHandler autoLogin(TransmissionData.LoginData data) {
        LoginInfoReader infoReader = new LoginInfoReader(this, data.appId);
        LoginInfo loginInfo = infoReader.getLoginStore().getLoginInfo();
        if (TextUtils.isEmpty(loginInfo.token)) {
            loginInfo.clear();
            Logging.log("new LoginInfo:\n" + "uid:" + loginInfo.uid + "\n" + "token:" + loginInfo.token + "\n" + "type:" + loginInfo.type.name() + "\n" + "account:" + loginInfo.account);
            return createLoginHandler(data.appId, loginInfo.type, LoginMode.AUTO_LOGIN, data.getCallback());
        } else {
            Logging.log("LoginInfo:\n" + "uid:" + loginInfo.uid + "\n" + "token:" + "***" + "\n" + "type:" + loginInfo.type.name() + "\n" + "account:" + loginInfo.account);
            return new ExistingAccountLoginHandler(this, data);
        }
    }

    /**
     * requestWindowFeature must run before any content view is set, so onCreate calls this before
     * handleLaunchIntent lets a handler build its UI.
     */
    protected void setupFullscreenWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Finishes the activity; createLoginHandler and createHandler's default branch end the flow
     * through it.
     */
    public void close() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Config.language is reapplied before the handler sees the result, so any UI it updates
        // uses the configured language.
        Utils.changeLanguage(this, Config.language);
        if (null != handler) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 7 always ends this activity once the handler has processed the result.
        if (7 == requestCode) {
            finish();
        }
    }

    /**
     * A handler consumes a back press by returning true; otherwise the default behaviour runs and
     * finishes the activity.
     */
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

        // A recreated instance whose SDK state is not initialized cannot continue its flow, so it
        // finishes before reading the intent.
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
        setupFullscreenWindow();
        handleLaunchIntent(savedInstanceState, intent);
    }

    /**
     * The loading dialog is also dismissed here, which covers init failures, where finish() runs
     * without the success runnable dismissing it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            handler.onDestroy();
        }
        LoadingDialog.getInstance().dismiss();
    }

    /**
     * A new intent reruns the whole launch path with an empty bundle instead of any restored
     * state.
     */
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

    /**
     * A locale configuration built from Config.language goes through onConfigurationChanged before
     * the restart, so the handler sees the current language. Versions above JELLY_BEAN_MR1 use
     * setLocale, and older ones set the locale field.
     */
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
        // Marks the bundle so that onCreate and onRestoreInstanceState read restoredFlag back as
        // true.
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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Layout adjustment waits for focus because it compares measured view widths; any error is
        // only logged, so layout problems cannot crash the flow.
        if (hasFocus) {
            try {
                adjustLandscapeLayout();
            } catch (Throwable e) {
                Logging.logStackTrace(e);
            }
        }
    }
}
