package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks for the permissions named in the launching intent's "permissions" extra; the answer becomes
 * the activity's result (RESULT_OK when all are granted), with the grant results as "grant_results".
 * It asks only on a fresh start (no saved state, or the empty one of MpayActivity.onNewIntent).
 */
public class PermissionHandler extends AbstractHandler {
    public PermissionHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A restored screen does not ask again: Android delivers the answer to the first request.
        if (null == savedInstanceState || savedInstanceState.isEmpty()) {
            // The "permissions" extra is passed on as given, under request code 1.
            activity.requestPermissions(activity.getIntent().getStringArrayExtra("permissions"), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An answer with no grants (an interrupted request) grants nothing.
        int resultCode = 0 == grantResults.length ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        for (int grantResult : grantResults) {
            // A single denial decides the result: {GRANTED, DENIED} gives RESULT_CANCELED, and the
            // full array is still returned.
            if (PackageManager.PERMISSION_GRANTED != grantResult) {
                resultCode = Activity.RESULT_CANCELED;
            }
        }
        // grant_results is in the same order as the requested permissions.
        activity.setResult(resultCode, new Intent().putExtra("grant_results", grantResults));
        activity.finish();
    }
}
