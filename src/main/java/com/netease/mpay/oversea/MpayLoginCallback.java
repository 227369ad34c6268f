package com.netease.mpay.oversea;

/**
 * The game's callback for a login: the account on success, a code and a message on failure.
 */
public interface MpayLoginCallback {
    void onSuccess(String uid, String token);

    /**
     * A cancelled login gives ApiError.ERR_CANCEL; the message can be null.
     */
    void onFailure(int code, String message);
}
