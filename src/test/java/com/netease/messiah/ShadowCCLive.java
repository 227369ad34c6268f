package com.netease.messiah;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The game engine's side of CCLive's native methods: records what the engine receives, in order. */
@Implements(CCLive.class)
public class ShadowCCLive {

    /**
     * This list is static, so each test has to clear it.
     */
    public static final List<String> received = new ArrayList<>();

    @Implementation
    protected static void OnNotify(String extern) {
        received.add(extern);
    }

    @Implementation
    protected static void OnVbrsUpdate(String vbr, String firstvbr) {
        // Recorded as "vbrs:<vbr>:<firstvbr>"; vbr arrives already joined with ";".
        received.add("vbrs:" + vbr + ":" + firstvbr);
    }

    @Implementation
    protected static void NativeRegisterClass() {
        // CCLive.initialize leads to this call.
        received.add("register");
    }
}
