/*
 * Resolves a string resource id through the given context.
 */
package com.netease.mpay.oversea.common;

import android.content.Context;

public class StringResolver {
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
