/*
 * HTTP transport for FetchUrl: fetch performs one request with the given timeouts and returns a
 * response or throws, and getBody returns a GET response's text.
 */
package com.netease.mpay.oversea.task.net;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Performs the HTTP work behind FetchUrl.
 */
public interface FetchUrlBackend {
    FetchUrl.FetchUrlResponse fetch(int method, String url, HashMap<String, String> headers, ArrayList<NameValuePair> queryParams, ArrayList<NameValuePair> formParams, int connTimeout, int socketTimeout) throws FetchUrl.FetchUrlException;

    String getBody(String url, ArrayList<NameValuePair> queryParams);
}
