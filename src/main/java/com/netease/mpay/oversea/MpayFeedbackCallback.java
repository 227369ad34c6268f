package com.netease.mpay.oversea;

/**
 * The game's callback for the feedback screen.
 */
public interface MpayFeedbackCallback {
    /**
     * The only failure signal for feedback; it carries no code or message.
     */
    void onFailure();
}
