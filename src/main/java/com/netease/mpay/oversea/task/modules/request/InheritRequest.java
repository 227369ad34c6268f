/*
 * buildUrl makes a throwaway instance and uses it only to build a string. It joins getURL with the
 * pairs from createQueryDatas, encoded by NetUtils.encodeQs. No request is sent from here. Headers
 * and body data are both empty, so everything the page needs travels in the query string.
 */
package com.netease.mpay.oversea.task.modules.request;

import android.content.Context;

import com.netease.mpay.oversea.task.net.FetchUrl;
import com.netease.mpay.oversea.task.net.NameValuePair;
import com.netease.mpay.oversea.task.net.NetConsts;
import com.netease.mpay.oversea.task.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The inherit login page: its address with the app id, device id, locale and inherit params.
 */
public class InheritRequest extends Request<Void> {
    private final String appId;
    private final String deviceId;
    private final String inheritParams;

    public InheritRequest(String appId, String deviceId, String inheritParams) {
        super(FetchUrl.FetchUrlMethod.GET, "/inherit");
        this.appId = appId;
        this.deviceId = deviceId;
        this.inheritParams = inheritParams;
    }

    /**
     * The context is passed through only to createQueryDatas, which uses neither it nor the url
     * argument, so any context works.
     */
    public static String buildUrl(Context context, String appId, String deviceId, String inheritParams) {
        InheritRequest request = new InheritRequest(appId, deviceId, inheritParams);
        // The "?" is added unconditionally because getURL never carries a query of its own.
        // encodeQs receives the pairs in list order: app_id, device_id, locale, inherit_params.
        return request.getURL() + "?" + NetUtils.encodeQs(request.createQueryDatas(context, request.getURL()));
    }

    @Override
    public HashMap<String, String> createHeaders(Context context) {
        return new HashMap<>();
    }

    @Override
    public ArrayList<NameValuePair> createQueryDatas(Context context, String url) {
        ArrayList<NameValuePair> datas = new ArrayList<>();
        datas.add(new NameValuePair("app_id", appId));
        datas.add(new NameValuePair("device_id", deviceId));
        datas.add(new NameValuePair("locale", getLocale()));
        datas.add(new NameValuePair("inherit_params", inheritParams));
        return datas;
    }

    @Override
    public String getURL() {
        // This reads NetConsts.SERVER_URL directly rather than any base address the Request
        // superclass may hold, so the address is that constant with apiSuffix appended.
        return NetConsts.SERVER_URL + apiSuffix;
    }

    /**
     * There are no body pairs, because this is a GET and all data is in the query.
     */
    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        return new ArrayList<>();
    }
}
