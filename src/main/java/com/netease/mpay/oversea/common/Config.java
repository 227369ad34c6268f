package com.netease.mpay.oversea.common;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK state shared by the screens.
 */
public class Config {
    public static AtomicBoolean loginInProgress = new AtomicBoolean(false);
    /** The SDK language; null or empty means the device's language. */
    public static String language;
    /**
     * SdkManager.init sets it only after all settings are read.
     */
    public static boolean initialized;
}
