package com.netease.mpay.oversea.storage.model;

/**
 * One login as LoginStore keeps it; a null uid means nothing stored.
 */
public class LoginInfo {
    public String uid;
    public String token;
    public LoginType type;
    public String account;

    public LoginInfo(String uid, String token, LoginType type, String account) {
        this.uid = uid;
        this.token = token;
        this.type = type;
        this.account = account;
    }

    /**
     * Empties uid, token and account; the type stays, so a new login of that type can follow.
     */
    public void clear() {
        uid = null;
        token = null;
        account = null;
    }
}
