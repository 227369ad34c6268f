package com.netease.mpay.oversea.storage;

import android.content.SharedPreferences;

import com.netease.mpay.oversea.storage.model.LoginInfo;
import com.netease.mpay.oversea.storage.model.LoginType;

/**
 * The stored login of an app id, and the uid recorded as invalid (key "invalid_uid").
 */
public class LoginStore {
    private final SharedPreferences preferences;

    LoginStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The stored login, or null when none is stored.
     */
    public LoginInfo getLoginInfo() {
        String uid = preferences.getString("uid", null);
        // Only uid decides whether a login is stored; the other fields may be null in the result.
        if (null == uid) {
            return null;
        }
        return new LoginInfo(uid, preferences.getString("token", null),
                LoginType.fromName(preferences.getString("type", null)), preferences.getString("account", null));
    }

    public String getInvalidUid() {
        return preferences.getString("invalid_uid", null);
    }

    /**
     * The type is stored by name, so info.type must not be null. "invalid_uid" is left as it is.
     */
    public void saveLoginInfo(LoginInfo info) {
        preferences.edit()
                .putString("uid", info.uid)
                .putString("token", info.token)
                .putString("type", info.type.name())
                .putString("account", info.account)
                .apply();
    }
}
