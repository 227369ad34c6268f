package com.netease.mpay.oversea;

/**
 * The game's callback for a payment: the code it finished with.
 */
public interface MpayPaymentCallback {
    /**
     * The code is the only result the game gets for a payment.
     */
    void onPaymentFinish(int code);
}
