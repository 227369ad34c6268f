package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * One job run inside MpayActivity or MpayInterimActivity, which forward their events to it. Only
 * onCreate is required; the other events do nothing unless a handler overrides them.
 */
public abstract class AbstractHandler {
    /**
     * The hosting activity; a handler closes it with finish() when its job is done.
     */
    protected Activity activity;

    /**
     * The intent is read here, so the activity must already have its launching intent.
     */
    public AbstractHandler(Activity activity) {
        this.activity = activity;
        // startActivityWithOrientation passes the caller's orientation along; this screen takes it.
        Intent intent = activity.getIntent();
        if (null != intent && intent.hasExtra("activity_orientation")) {
            activity.setRequestedOrientation(intent.getIntExtra("activity_orientation", 0));
        }
    }

    public abstract void onCreate(Bundle savedInstanceState);

    /**
     * Results of activities this screen started, passed on by the hosting activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * @return true when the handler took the back press, false to let the activity handle it
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    /**
     * The answer to a requestPermissions call made from this screen.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
