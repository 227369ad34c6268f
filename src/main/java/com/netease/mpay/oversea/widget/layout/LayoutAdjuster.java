/*
 * Singleton whose adjust records each view's left and right margins the first time it sees the
 * view, in a map with weak keys. It then sets the chosen sides to the shared margin dimension and
 * the other sides back to the recorded values. restore writes all recorded margins back and
 * empties the map, so the next adjust records afresh.
 */
package com.netease.mpay.oversea.widget.layout;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.netease.mpay.oversea.widget.ViewUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives views side margins in landscape and puts their own margins back on restore.
 */
public class LayoutAdjuster {
    /**
     * Bit flags; OR them together to adjust both sides.
     */
    public static final int SIDE_LEFT = 1;
    public static final int SIDE_RIGHT = 2;

    private static final LayoutAdjuster INSTANCE = new LayoutAdjuster();
    /** Each adjusted view's own left and right margins. */
    private final WeakHashMap<View, int[]> originalMargins = new WeakHashMap<>();

    /**
     * The context is ignored; every caller gets the same instance.
     */
    public static LayoutAdjuster getInstance(Context context) {
        return INSTANCE;
    }

    public static class LayoutItem {
        public final View view;
        /** Kept as given: MpayActivity passes true for a title bar's back button. */
        public final boolean titleBar;
        /** SIDE_LEFT, SIDE_RIGHT or both (SIDE_LEFT | SIDE_RIGHT). */
        public final int sides;

        public LayoutItem(View view, boolean titleBar, int sides) {
            this.view = view;
            this.titleBar = titleBar;
            this.sides = sides;
        }
    }

    public void adjust(Activity activity, Window window, LayoutItem[] items) {
        // Level 0 is passed; ViewUtils.getMargin returns the same dimension for any level.
        int margin = ViewUtils.getMargin(activity, 0);
        for (LayoutItem item : items) {
            // Null items are skipped, and so are views whose layout params are not margin params;
            // null params also fail the instanceof check.
            if (null == item || !(item.view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                continue;
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.view.getLayoutParams();
            // Margins are recorded only on the first sighting, so a second adjust never records an
            // already-widened margin as the original. Example: a view at 8,8 with SIDE_LEFT and a
            // margin of 24 becomes 24,8, stores {8,8}, and keeps {8,8} on later calls.
            if (!originalMargins.containsKey(item.view)) {
                originalMargins.put(item.view, new int[]{params.leftMargin, params.rightMargin});
            }
            int[] original = originalMargins.get(item.view);
            // A side that is not chosen gets its recorded margin back, so switching an item from
            // SIDE_LEFT to SIDE_RIGHT undoes the earlier left margin.
            setMargins(item.view, 0 != (item.sides & SIDE_LEFT) ? margin : original[0],
                    0 != (item.sides & SIDE_RIGHT) ? margin : original[1]);
        }
    }

    public void restore(Activity activity, Window window) {
        // Weak keys mean views that were garbage-collected have already dropped out and are not
        // restored.
        for (Map.Entry<View, int[]> entry : originalMargins.entrySet()) {
            setMargins(entry.getKey(), entry.getValue()[0], entry.getValue()[1]);
        }
        originalMargins.clear();
    }

    /**
     * The params are set back on the view so the changed margins take effect in layout.
     */
    private static void setMargins(View view, int left, int right) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = left;
        params.rightMargin = right;
        view.setLayoutParams(params);
    }
}
