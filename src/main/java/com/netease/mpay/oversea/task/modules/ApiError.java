package com.netease.mpay.oversea.task.modules;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries an error code plus how to show it; serializable so it can travel between components.
 */
public class ApiError implements Serializable {

    /*
     * describe the error code
     * */
    public int code;

    /*
     * the reason of the error
     * */
    public String reason;

    /**
     * describe what type of alerter will be used to display this error
     */
    public AlertType alertType;
    /*
     * url of the faq
     * */
    public String faqUrl;
    /*
     * url of the verfiy page
     * */
    public String verifyUrl;
    /* which type the customer service suport, take them as they are as the guiding constants */
    public ArrayList<Integer> boundTypes;

    public ApiError() {
        // The no-argument form still shows a dialog even though it has no reason text.
        this(ERR_DEFAULT, null, AlertType.DIALOG, null, null, null);
    }

    public ApiError(String reason) {
        // An empty or null reason means nothing is shown to the user.
        this(ERR_DEFAULT, reason, TextUtils.isEmpty(reason) ? AlertType.NO_ALERTER : AlertType.DIALOG, null, null, null);
    }

    public ApiError(int code, String reason) {
        this(code, reason, TextUtils.isEmpty(reason) ? AlertType.NO_ALERTER : AlertType.DIALOG, null, null, null);
    }

    public ApiError(int code, String reason, AlertType alertType, String faqUrl, String verifyUrl, ArrayList<Integer> boundTypes) {
        this.alertType = AlertType.NO_ALERTER;
        // The list is always a fresh copy, so later changes to the caller's list do not leak in,
        // and it is never null.
        this.boundTypes = new ArrayList<>();
        this.code = code;
        this.reason = reason;
        // A null argument keeps the NO_ALERTER set above.
        if (alertType != null) {
            this.alertType = alertType;
        }
        this.faqUrl = faqUrl;
        this.verifyUrl = verifyUrl;
        if (boundTypes != null) {
            this.boundTypes.addAll(boundTypes);
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Only ERR_NETWORK counts; parse failures in Request.parseResp are also reported with this
     * code.
     */
    public boolean isNetError() {
        return code == ERR_NETWORK;
    }

    /*
     * undefined error code
     * */
    public static final int ERR_DEFAULT = 10001;

    /*
     * retry error code
     * */
    public static final int ERR_RETRY = 10002;

    /*
     * user cancelled
     * */
    public static final int ERR_CANCEL = 10003;

    /*
     * net error
     * */
    public static final int ERR_NETWORK = 10004;

    /**
     * logout
     */
    public static final int ERR_LOGOUT = 10005;


    /*
     * api warrper error
     * */
    public static final int ERR_API_SERVICE = 10006;
}
