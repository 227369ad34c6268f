/*
 * Checked exception that carries an ApiError and uses the error's reason as its message.
 * ApiNetworkException adds no behaviour, so callers can tell network failures apart only by
 * catching that type.
 */
package com.netease.mpay.oversea.task.modules;

public class ApiCallException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ApiError mError;

    public ApiCallException(ApiError error) {
        // A null error gives a null message, and getError then returns null.
        super(error == null ? null : error.reason);
        mError = error;
    }

    public ApiError getError() {
        return mError;
    }

    public static class ApiNetworkException extends ApiCallException {
        private static final long serialVersionUID = 1L;

        public ApiNetworkException(ApiError error) {
            super(error);
        }
    }
}
