/*
 * Error display modes; convert maps an ordinal to a constant, so 3 gives SCROLL_DIALOG and any
 * out-of-range index gives DIALOG.
 */
package com.netease.mpay.oversea.task.modules;

public enum AlertType {
    NO_ALERTER,
    TOAST,
    DIALOG,
    SCROLL_DIALOG;

    public static AlertType convert(int index) {
        try {
            return AlertType.values()[index];
        } catch (Exception e) {
            return DIALOG;
        }
    }

}
