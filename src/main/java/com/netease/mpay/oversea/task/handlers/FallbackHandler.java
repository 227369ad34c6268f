package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.os.Bundle;

/**
 * The handler of an unknown launch type: it closes the activity.
 */
public class FallbackHandler extends AbstractHandler {
    public FallbackHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No callback is called, so the game hears nothing back for an unknown launch type.
        activity.finish();
    }
}
