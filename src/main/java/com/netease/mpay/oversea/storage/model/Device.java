/*
 * Holds the device id that DeviceStore makes once and keeps per app id.
 */
package com.netease.mpay.oversea.storage.model;

public class Device {
    public String id;

    public Device(String id) {
        this.id = id;
    }
}
