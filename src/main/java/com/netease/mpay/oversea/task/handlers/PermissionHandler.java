package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks for the permissions named in the launching intent's "permissions" extra; the answer becomes
 * the activity's result (RESULT_OK when all are granted), with the grant results as "grant_results".
 */
public class PermissionHandler extends AbstractHandler {
    public PermissionHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity.requestPermissions(activity.getIntent().getStringArrayExtra("permissions"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int resultCode = Activity.RESULT_OK;
        for (int grantResult : grantResults) {
            if (PackageManager.PERMISSION_GRANTED != grantResult) {
                resultCode = Activity.RESULT_CANCELED;
            }
        }
        activity.setResult(resultCode, new Intent().putExtra("grant_results", grantResults));
        activity.finish();
    }
}
