/*
 * Network helpers: fetchNetworkTime reads the Date header from a fixed server and falls back to
 * device time on any failure. The two isLocalDate checks compare device time with that value
 * against a 6-hour or a 2-hour limit. buildQueryString and encodeQs turn name-value pairs into a
 * URL-encoded query, and readAll drains a stream into a byte array.
 */
package com.netease.mpay.oversea.task.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class NetUtils {
    static long fetchNetworkTime() {
        URLConnection conn = null;
        try {
            // 从网络获取时间
            URL url = new URL(NetConsts.GET_NETWORK_TIME_URL);
            conn = url.openConnection();
            conn.setConnectTimeout(NetConsts.NETWORK_CONNECTION_TIMEOUT);
            conn.setReadTimeout(NetConsts.NETWORK_SOCKET_TIMEOUT);
            conn.connect();
            long date = conn.getDate();
            // A response without a Date header gives 0: use local time, as for any other failure.
            return date != 0 ? date : Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
            Calendar currentTime = Calendar.getInstance();
            return currentTime.getTimeInMillis();
        } finally {
            // Only HTTP connections have disconnect; it runs on success and failure alike.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
    }

    static String buildQueryString(ArrayList<NameValuePair> datas, String charset) throws UnsupportedEncodingException {
        StringBuilder sbParams = new StringBuilder();
        for (int i = 0; i < datas.size(); i++) {
            NameValuePair nvp = datas.get(i);
            if (nvp.getName() == null || nvp.getValue() == null) {
                // Pairs with a null name or value are dropped, e.g. (a,1),(b,null),(c,x y) gives
                // "a=1&c=x+y".
                continue;
            }
            // The separator goes only between pairs that are written.
            if (sbParams.length() != 0) {
                sbParams.append("&");
            }
            sbParams.append(URLEncoder.encode(nvp.getName(), charset));
            sbParams.append("=");
            sbParams.append(URLEncoder.encode(nvp.getValue(), charset));
        }
        return sbParams.toString();
    }

    /**
     * Copies in 16 KiB chunks until end of stream; the stream is left open for the caller to
     * close.
     */
    static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024 * 16;
        byte[] buffer = new byte[bufferSize];

        int in = -1;
        while ((in = input.read(buffer, 0, buffer.length)) != -1) {
            byteBuffer.write(buffer, 0, in);
        }
        byteBuffer.flush();
        return byteBuffer.toByteArray();
    }

    /**
     * Local time is read before the network fetch, so round-trip delay adds to the measured gap.
     * Because fetchNetworkTime falls back to local time, an unreachable server makes the gap about
     * zero and the check pass. The limit is 6 × 3600 × 1000 = 21,600,000 ms.
     */
    static boolean isLocalDateNearNetworkTime() {
        try {
            Calendar currentTime = Calendar.getInstance();
            long networkTime = fetchNetworkTime();
            long disBetweenNetAndLocal = Math.abs(networkTime - currentTime.getTimeInMillis());
            return disBetweenNetAndLocal < 6 * 3600 * 1000;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Same test with a 2-hour limit of 7,200,000 ms, so a device 3 hours off passes
     * isLocalDateNearNetworkTime but fails this.
     */
    public static boolean isLocalDateCorrectAtRequest() {
        try {
            Calendar currentTime = Calendar.getInstance();
            long networkTime = fetchNetworkTime();
            long disBetweenNetAndLocal = Math.abs(networkTime - currentTime.getTimeInMillis());
            return disBetweenNetAndLocal < 2 * 3600 * 1000;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * encode query string
     */
    public static String encodeQs(final ArrayList<NameValuePair> datas) {
        // Null or empty input gives null, while a list whose pairs are all skipped gives an empty
        // string.
        if (null == datas || datas.isEmpty()) {
            return null;
        }

        try {
            return buildQueryString(datas, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
