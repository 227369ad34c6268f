/*
 * The modes a login payload carries; LoginData parcels them by name.
 */
package com.netease.mpay.oversea.task;

public enum LoginMode {
    LOGIN, QUERY, AUTO_LOGIN, INHERIT_LOGIN, USER_CENTER
}
