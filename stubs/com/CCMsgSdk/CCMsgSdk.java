// A plain stand-in for the live-room message client, which is not available here (nor is its server).
package com.CCMsgSdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCMsgSdk {

    private static final CCMsgSdk INSTANCE = new CCMsgSdk();

    /** The last control sent for each peer token. */
    public final Map<String, Integer> controls = new HashMap<>();
    private List<String> messages = new ArrayList<>();

    public static CCMsgSdk shareInstance() {
        return INSTANCE;
    }

    /** Records the control for the peer: 0, or -1 for an empty token. */
    public synchronized int control(String peerToken, int msgType) {
        if (TextUtils.isEmpty(peerToken)) {
            return -1;
        }
        controls.put(peerToken, msgType);
        return 0;
    }

    /** The server's side: one message arrives. */
    public synchronized void receiveMessage(String message) {
        messages.add(message);
    }

    /** The messages received since the last call. */
    public synchronized List<String> fetchMessage() {
        List<String> fetched = messages;
        messages = new ArrayList<>();
        return fetched;
    }
}
