/*
 * fetch runs one HTTP exchange in stages. It encodes the query and form pairs, builds and checks
 * the target URL, configures and sends the connection, then reads the status, body and first value
 * of each header. Each stage turns its own failures into a FetchUrlException with a stage-specific
 * code: INVALID_URL, SERVER_ERROR, SERVER_READ_ERROR, or one of the two peer-certificate codes.
 * getBody wraps fetch as a plain GET with the default timeouts and folds every failure and every
 * non-2xx status into null.
 */
package com.netease.mpay.oversea.task.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * FetchUrlBackend on java.net.HttpURLConnection.
 */
public class DefaultFetchUrlBackend implements FetchUrlBackend {

    @Override
    public FetchUrl.FetchUrlResponse fetch(int method, String url, HashMap<String, String> headers, ArrayList<NameValuePair> queryParams, ArrayList<NameValuePair> formParams, int connTimeout, int socketTimeout) throws FetchUrl.FetchUrlException {
        // Only GET and POST pass this check; any other method code fails before any encoding or
        // network work.
        if (method != FetchUrl.FetchUrlMethod.GET && method != FetchUrl.FetchUrlMethod.POST) {
            throw new FetchUrl.FetchUrlException(FetchUrl.FetchUrlException.CODE.REQUEST_METHOD_NOT_ALLOWED, "method " + method);
        }
        byte[] form = null;
        String target = url;
        try {
            String qs = encode(queryParams);
            // The query string is joined with "&" when the url already has a "?" and with "?"
            // otherwise. For example, a url ending "/a?x=1" plus pairs encoding to "y=2" becomes
            // "/a?x=1&y=2". A null qs (no pairs) leaves the url untouched.
            if (qs != null) {
                target = url + (url.contains("?") ? "&" : "?") + qs;
            }
            // Form pairs are encoded for GET too, but only a POST uses the result.
            String fs = encode(formParams);
            if (method == FetchUrl.FetchUrlMethod.POST) {
                // A POST with no form pairs still gets an empty body. A non-null form is what
                // later selects POST, so this keeps an empty POST from going out as a GET.
                form = (fs == null ? "" : fs).getBytes(StandardCharsets.UTF_8);
            }
        } catch (UnsupportedEncodingException e) {
            throw new FetchUrl.FetchUrlException(FetchUrl.FetchUrlException.CODE.UNSUPPORTED_PARAM_ENCODING, e.getMessage());
        }

        HttpURLConnection conn;
        try {
            URL u = new URL(target);
            if (!"http".equals(u.getProtocol()) && !"https".equals(u.getProtocol())) {
                throw new FetchUrl.FetchUrlException(FetchUrl.FetchUrlException.CODE.INVALID_URL, target);
            }
            conn = (HttpURLConnection) u.openConnection();
        } catch (MalformedURLException | IllegalArgumentException | NullPointerException e) {
            throw new FetchUrl.FetchUrlException(FetchUrl.FetchUrlException.CODE.INVALID_URL, String.valueOf(e.getMessage()));
        } catch (IOException e) {
            // An I/O failure while opening the connection is reported as SERVER_ERROR, just like a
            // failure while sending.
            throw new FetchUrl.FetchUrlException(FetchUrl.FetchUrlException.CODE.SERVER_ERROR, e.getMessage());
        }

        try {
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(socketTimeout);
            conn.setInstanceFollowRedirects(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Caller headers are set first. For a POST, the Content-Type set below then
                    // replaces any caller value under that name, because setRequestProperty
                    // overwrites.
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Getting the output stream opens the connection, so the body is written before
                // connect is called.
                OutputStream out = conn.getOutputStream();
                out.write(form);
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            // For a GET, this is where the connection is actually opened.
            conn.connect();
        } catch (SSLPeerUnverifiedException e) {
            throw peerError(e);
        } catch (IOException e) {
            // The connection is released before the send failure is rethrown.
            conn.disconnect();
            throw new FetchUrl.FetchUrlException(FetchUrl.FetchUrlException.CODE.SERVER_ERROR, e.getMessage());
        }

        try {
            FetchUrl.FetchUrlResponse response = new FetchUrl.FetchUrlResponse();
            response.code = conn.getResponseCode();
            // A status of 400 or above is read from the error stream, which may be null. In that
            // case content becomes an empty array rather than null.
            InputStream in = response.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.content = in == null ? new byte[0] : NetUtils.readAll(in);
            if (in != null) {
                in.close();
            }
            response.headers = new HashMap<>();
            // HttpURLConnection reports the status line under a null key, which is skipped. For
            // repeated headers, only the first value is kept.
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    response.headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return response;
        } catch (SSLPeerUnverifiedException e) {
            throw peerError(e);
        } catch (IOException e) {
            throw new FetchUrl.FetchUrlException(FetchUrl.FetchUrlException.CODE.SERVER_READ_ERROR, e.getMessage());
        } finally {
            // Runs after both a successful read and a read failure, so every path past connect
            // releases the connection.
            conn.disconnect();
        }
    }

    @Override
    public String getBody(String url, ArrayList<NameValuePair> queryParams) {
        try {
            FetchUrl.FetchUrlResponse response = fetch(FetchUrl.FetchUrlMethod.GET, url, null, queryParams, null,
                    NetConsts.NETWORK_CONNECTION_TIMEOUT, NetConsts.NETWORK_SOCKET_TIMEOUT);
            // Integer division picks the 2xx range: 204 / 100 is 2, so the body is decoded as
            // UTF-8, while 301 / 100 is 3, which gives null.
            return response.code / 100 == 2 ? new String(response.content, StandardCharsets.UTF_8) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String encode(ArrayList<NameValuePair> params) throws UnsupportedEncodingException {
        // Null or empty input yields null, which means no "?" is appended and a POST body is
        // empty.
        if (params == null || params.isEmpty()) {
            return null;
        }
        return NetUtils.buildQueryString(params, "UTF-8");
    }

    private static FetchUrl.FetchUrlException peerError(SSLPeerUnverifiedException e) {
        // Picks NO_PEER_CERTIFICATE when the device clock is near network time, and the
        // UNCORRECT_DATE code otherwise, so callers can report a wrong clock as its own case.
        return new FetchUrl.FetchUrlException(NetUtils.isLocalDateNearNetworkTime()
                ? FetchUrl.FetchUrlException.CODE.NO_PEER_CERTIFICATE
                : FetchUrl.FetchUrlException.CODE.NO_PEER_CERTIFICATE_UNCORRECT_DATE, e.getMessage());
    }
}
