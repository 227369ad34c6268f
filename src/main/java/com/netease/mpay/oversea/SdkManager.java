package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.res.Resources;

import com.netease.mpay.oversea.common.Config;
import com.netease.mpay.oversea.storage.model.LoginType;
import com.netease.mpay.oversea.tools.Utils;

import java.util.HashSet;

/**
 * Holds the SDK settings, read from the resources in res/values/sdk_settings.xml when init is
 * called with the app id they are for.
 */
public class SdkManager {
    /**
     * One instance per process; each successful init overwrites the settings held here.
     */
    private static final SdkManager INSTANCE = new SdkManager();

    private final HashSet<LoginType> loginTypes = new HashSet<>();
    private boolean channelLogin;
    private boolean googleLogin;
    private String steamLoginUrl;
    private String psnLoginUrl;
    private String inheritParams;

    public interface InitCallback {
        void onResult(int retCode, String errMsg);
    }

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs at once on the calling thread: onReady after the settings are read and their language is
     * applied to the activity, or
     * callback.onResult(-1, reason) when appId is not the app id of the settings.
     */
    public void init(Activity activity, String appId, InitCallback callback, Runnable onReady) {
        Resources resources = activity.getResources();
        // A null appId never matches. On a mismatch nothing here changes, so the settings of an
        // earlier init stay.
        if (!resources.getString(R.string.netease_mpay_oversea__app_id).equals(appId)) {
            callback.onResult(-1, "unknown app id: " + appId);
            return;
        }
        // Cleared before refilling, so login types from an earlier init do not remain.
        loginTypes.clear();
        for (String name : resources.getStringArray(R.array.netease_mpay_oversea__login_types)) {
            // A name that matches no LoginType becomes UNKNOWN, which gets no login button.
            loginTypes.add(LoginType.fromName(name));
        }
        channelLogin = resources.getBoolean(R.bool.netease_mpay_oversea__channel_login);
        googleLogin = resources.getBoolean(R.bool.netease_mpay_oversea__google_login);
        steamLoginUrl = resources.getString(R.string.netease_mpay_oversea__steam_login_url);
        psnLoginUrl = resources.getString(R.string.netease_mpay_oversea__psn_login_url);
        inheritParams = resources.getString(R.string.netease_mpay_oversea__inherit_params);
        // The language is stored before it is applied, so later screens read the same value.
        Config.language = resources.getString(R.string.netease_mpay_oversea__language);
        Utils.changeLanguage(activity, Config.language);
        // Set only after every setting is read, and before onReady, so onReady sees a complete
        // state.
        Config.initialized = true;
        onReady.run();
    }

    public boolean isChannelLogin() {
        return channelLogin;
    }

    /**
     * False for every type until init succeeds.
     */
    public boolean isLoginTypeEnabled(LoginType type) {
        return loginTypes.contains(type);
    }

    public boolean useGoogleLogin() {
        return googleLogin;
    }

    public String getSteamLoginUrl() {
        return steamLoginUrl;
    }

    public String getPsnLoginUrl() {
        return psnLoginUrl;
    }

    public String getInheritParams() {
        return inheritParams;
    }
}
