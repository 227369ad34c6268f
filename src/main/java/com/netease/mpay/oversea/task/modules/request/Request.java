/*
 * Base for one API call: subclasses supply headers, form and query parameters and a URL, and turn
 * a fetched response into a typed result. parseResp first runs the two filterApiError methods,
 * which may return the body to parse or throw ApiCallException. It then reads the body as a JSON
 * object and hands it to parseContent. The static helpers wrap org.json: get getters throw
 * JSONException on a missing key, and opt getters return a default instead.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.task.modules.ApiCallException;
import com.netease.mpay.oversea.task.modules.ApiError;
import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * a section of logic, including request and response.
 */

public abstract class Request<Response> {
    public abstract HashMap<String, String> createHeaders(Context context);

    /**
     * 如果该请求因特殊原因要作出改动，则覆盖该方法
     *
     * @param context context
     * @return datas
     */
    public ArrayList<NameValuePair> createDatas(Context context) {
        // The default form body is whatever getDatas builds, so overriding this changes one
        // request's body without touching getDatas.
        return getDatas(context);
    }

    public abstract ArrayList<NameValuePair> createQueryDatas(Context context, String url);

    public abstract String getURL();

    protected int method;

    public Request(int method, String suffix) {
        this.method = method;
        this.apiSuffix = suffix;
    }

    protected abstract ArrayList<NameValuePair> getDatas(Context context);

    /**
     * The base version returns null, so parseResp yields null unless a subclass maps the JSON to a
     * result.
     */
    protected Response parseContent(Context context, JSONObject json) throws JSONException {
        return null;
    }

    /**
     * The base version always throws ApiCallException carrying a default ApiError (ERR_DEFAULT,
     * DIALOG alerter), so parseResp completes only if a subclass overrides this or the public
     * overload.
     */
    protected void filterApiError(FetchUrl.FetchUrlResponse response) throws ApiCallException {
        throw new ApiCallException(new ApiError());
    }

    public int getMethod() {
        return method;
    }

    protected String apiSuffix;

    protected static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(key);
    }

    /**
     * A null fallback makes a missing key return null rather than an empty string.
     */
    protected static String optString(JSONObject json, String key) {
        return json.optString(key, null);
    }

    protected static String optString(JSONObject json, String key, String str) {
        return json.optString(key, str);
    }

    protected static JSONArray optJSONArray(JSONObject json, String key) {
        return json.optJSONArray(key);
    }

    protected static JSONObject optJSONObject(JSONObject json, String key) {
        return json.optJSONObject(key);
    }

    /**
     * A missing or non-numeric key gives -1.
     */
    protected static int optInt(JSONObject json, String key) {
        return json.optInt(key, -1);
    }

    protected static int optInt(JSONObject json, String key, int def) {
        return json.optInt(key, def);
    }

    protected static long optLong(JSONObject json, String key, long def) {
        return json.optLong(key, def);
    }

    protected static long optLong(JSONObject json, String key) {
        return json.optLong(key, -1);
    }

    protected static boolean optBoolean(JSONObject json, String key) {
        return json.optBoolean(key, false);
    }

    protected static boolean optBoolean(JSONObject json, String key, boolean def) {
        return json.optBoolean(key, def);
    }

    protected static boolean getBoolean(JSONObject json, String key) throws JSONException {
        return json.getBoolean(key);
    }

    protected static int getInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    protected static long getLong(JSONObject json, String key) throws JSONException {
        return json.getLong(key);
    }

    protected static JSONArray getJSONArray(JSONObject json, String key) throws JSONException {
        return json.getJSONArray(key);
    }

    protected static String getString(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    public static String getString(JSONArray array, int index) throws JSONException {
        return array.getString(index);
    }

    public static JSONObject getJSONObject(JSONArray array, int index) throws JSONException {
        return array.getJSONObject(index);
    }

    /**
     * Returning null tells parseResp to decode response.content itself; an override can return
     * body text it has already extracted instead.
     */
    public String filterApiError(Activity activity, FetchUrl.FetchUrlResponse response) throws ApiCallException {
        filterApiError(response);
        return null;
    }

    public Response parseResp(Activity activity, FetchUrl.FetchUrlResponse response) throws ApiCallException {
        ApiError apiError = new ApiError();
        Response result = null;
        try {
            // An ApiCallException thrown here is not caught below, so it reaches the caller
            // unchanged.
            String content = filterApiError(activity, response);
            if (TextUtils.isEmpty(content)) {
                // The bytes are decoded with the platform default charset.
                content = new String(response.content);
            }
            // nextValue returns whatever the top-level JSON value is; an array, string or number
            // fails the cast with ClassCastException, and empty text throws JSONException.
            JSONObject entity = (JSONObject) new JSONTokener(content).nextValue();
            result = parseContent(activity, entity);
        } catch (ClassCastException | JSONException exception) {
            // Malformed or non-object bodies, and JSONException from parseContent, are all
            // reported as ERR_NETWORK through ApiNetworkException.
            apiError.code = ApiError.ERR_NETWORK;
            throw new ApiCallException.ApiNetworkException(apiError);
        }
        return result;
    }

    /**
     * Builds a lower-case language-country tag from the default locale, e.g. en_US gives "en-us";
     * if language or country is null or blank, as for a locale with no country, it returns
     * "zh-cn".
     */
    protected String getLocale() {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale == null) {
            return "zh-cn";
        }
        String lang = currentLocale.getLanguage();
        String country = currentLocale.getCountry();

        if (lang == null || country == null) {
            return "zh-cn";
        }
        lang = lang.trim().toLowerCase();
        country = country.trim().toLowerCase();

        if (lang.equals("") || country.equals("")) {
            return "zh-cn";
        }
        return lang + "-" + country;
    }
}
