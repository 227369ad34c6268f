package com.netease.mpay.oversea.widget;

import android.content.Context;

import com.netease.mpay.oversea.R;

public class ViewUtils {
    /**
     * The side margin in pixels; level 0 is the only level, so every level gives the same margin.
     */
    public static int getMargin(Context context, int level) {
        // Rounded to whole pixels for the current density.
        return context.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__margin);
    }
}
