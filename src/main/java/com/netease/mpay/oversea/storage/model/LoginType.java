package com.netease.mpay.oversea.storage.model;

public enum LoginType {
    /**
     * UNKNOWN is what fromName returns for unmatched names; it has no login button.
     */
    GUEST, FACEBOOK, GOOGLE, TWITTER, LINE, LINE_GAME, STEAM, PSN, DMM, AMAZON, INHERIT, UNKNOWN;

    /**
     * The type of that name; UNKNOWN for null or a name that is none of them.
     */
    public static LoginType fromName(String name) {
        for (LoginType type : values()) {
            // Case-sensitive: "guest" gives UNKNOWN.
            if (type.name().equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
