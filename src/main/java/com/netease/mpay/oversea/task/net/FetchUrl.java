/*
 * Static entry point for HTTP calls: fetchUrl and requestGetBody each create a fresh
 * DefaultFetchUrlBackend and forward every argument to it, so no state is kept between calls.
 * fetchUrl reports failures as FetchUrlException, whose numeric code picks a readable prefix in
 * getMsg. It returns results in the mutable FetchUrlResponse holder.
 */
package com.netease.mpay.oversea.task.net;

import java.util.ArrayList;
import java.util.HashMap;

public class FetchUrl {

    /**
     * 拉取api
     *
     * @param method        method
     * @param url           url
     * @param headers       headers
     * @param queryParams   queryParams
     * @param formParams    formParams
     * @param connTimeout   connTimeout
     * @param socketTimeout socketTimeout
     * @return result
     * @throws FetchUrlException
     */
    public static FetchUrlResponse fetchUrl(int method, String url, HashMap<String, String> headers, ArrayList<NameValuePair> queryParams, ArrayList<NameValuePair> formParams, int connTimeout, int socketTimeout) throws FetchUrlException {
        return getBackend().fetch(method, url, headers, queryParams, formParams, connTimeout, socketTimeout);
    }

    public static String requestGetBody(String url, ArrayList<NameValuePair> queryParams) {
        return getBackend().getBody(url, queryParams);
    }

    private static FetchUrlBackend getBackend() {
        return new DefaultFetchUrlBackend();
    }

    public static final class FetchUrlMethod {
        public static final int GET = 0;
        public static final int POST = 1;
    }

    public static final class FetchUrlException extends Exception {
        public static final class CODE {
            public static final int UNSUPPORTED_PARAM_ENCODING = 1;
            public static final int SERVER_ERROR = 2;
            public static final int SERVER_READ_ERROR = 3;
            public static final int CLIENT_PROTOCOL_ERROR = 4;
            public static final int REQUEST_METHOD_NOT_ALLOWED = 5;
            public static final int NO_PEER_CERTIFICATE = 6;
            public static final int INVALID_URL = 7;
            public static final int NO_PEER_CERTIFICATE_UNCORRECT_DATE = 8;
            public static final int ILLEGAL_PARAM = 9;
            public static final int PARSE_RESPONSE = 10;
            public static final int LOCAL_DATE_ERROR = 11;
        }

        private static final long serialVersionUID = -1225796193933530073L;

        private int mCode;
        private String mOrigMsg;

        public FetchUrlException(int code, String origMsg) {
            // The superclass message carries only the code, e.g. "Error Code: 7"; the original
            // text is kept apart for getMsg.
            super("Error Code: " + code);
            mCode = code;
            mOrigMsg = origMsg;
        }

        public int getCode() {
            return mCode;
        }

        /**
         * Returns a prefix chosen by code followed by the original message. Codes without a case,
         * such as INVALID_URL, PARSE_RESPONSE and LOCAL_DATE_ERROR, fall to "Unknown error: ", so
         * code 7 with "bad host" gives "Unknown error: bad host". A null original message is
         * appended as the text "null".
         */
        public String getMsg() {
            String msg = null;
            switch (mCode) {
                case CODE.UNSUPPORTED_PARAM_ENCODING:
                    msg = "Unsupported parameter encoding: ";
                    break;
                case CODE.SERVER_ERROR:
                    msg = "Server error: ";
                    break;
                case CODE.SERVER_READ_ERROR:
                    msg = "Server read error: ";
                    break;
                case CODE.CLIENT_PROTOCOL_ERROR:
                    msg = "Client protocol error: ";
                    break;
                case CODE.REQUEST_METHOD_NOT_ALLOWED:
                    msg = "Request method not allowed: ";
                    break;
                case CODE.NO_PEER_CERTIFICATE:
                    msg = "No peer certificate: ";
                    break;
                // Shares its text with NO_PEER_CERTIFICATE, so only getCode tells these two apart.
                case CODE.NO_PEER_CERTIFICATE_UNCORRECT_DATE:
                    msg = "No peer certificate: ";
                    break;
                case CODE.ILLEGAL_PARAM:
                    // This prefix has no trailing colon or space, so the original message follows
                    // it directly.
                    msg = "Illegal paramters";
                    break;
                default:
                    msg = "Unknown error: ";
                    break;
            }
            return msg + mOrigMsg;
        }
    }

    /**
     * Mutable result holder with public fields; content holds the raw body bytes that
     * Request.parseResp decodes.
     */
    public static final class FetchUrlResponse {
        public int code;
        public byte[] content;
        public HashMap<String, String> headers;
    }
}
