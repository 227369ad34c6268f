package com.netease.mpay.oversea.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the stores of one app id; each app id has its own SharedPreferences file.
 */
public class LoginInfoReader {
    private final SharedPreferences preferences;

    public LoginInfoReader(Context context, String appId) {
        // Example: app id "demo_app_id" opens "netease_mpay_oversea__demo_app_id"; a null app id
        // opens "netease_mpay_oversea__null".
        preferences = context.getSharedPreferences("netease_mpay_oversea__" + appId, Context.MODE_PRIVATE);
    }

    public LoginStore getLoginStore() {
        return new LoginStore(preferences);
    }

    public DeviceStore getDeviceStore() {
        return new DeviceStore(preferences);
    }
}
