package com.netease.mpay.oversea.storage;

import android.content.SharedPreferences;

import com.netease.mpay.oversea.storage.model.Device;

import java.util.UUID;

public class DeviceStore {
    private final SharedPreferences preferences;

    DeviceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The device of this app id: its id is made once at random and kept.
     */
    public Device getDevice() {
        String id = preferences.getString("device_id", null);
        // apply writes to disk later but updates the in-memory preferences at once, so a second
        // call in this process gets the same id.
        if (null == id) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return new Device(id);
    }
}
