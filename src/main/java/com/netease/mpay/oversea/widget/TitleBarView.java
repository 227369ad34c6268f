/*
 * Horizontal bar built entirely in code. The back button has a fixed resource id, which the tests
 * use to find and click it. The title TextView gets layout weight 1, so it fills the width the
 * button leaves.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.R;

/**
 * A screen's title bar: a back button that acts as the activity's back, and the title.
 */
public class TitleBarView extends LinearLayout {
    /**
     * Takes an Activity rather than a Context because the button calls that activity's
     * onBackPressed.
     */
    public TitleBarView(final Activity activity, CharSequence title) {
        super(activity);
        setOrientation(HORIZONTAL);
        Button back = new Button(activity);
        back.setId(R.id.netease_mpay_oversea__title_bar_back);
        back.setText(R.string.netease_mpay_oversea__back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through the activity's own back handling, so a tap runs the same logic as
                // the system back key.
                activity.onBackPressed();
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        // Width 0 with weight 1 hands the title all the width left over after the button.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
