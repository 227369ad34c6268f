package com.netease.mpay.oversea.task.net;

public class NetConsts {
    // 获取网络时间
    public static String GET_NETWORK_TIME_URL = "https://sdk.example/version";
    // The SDK server; each request puts its suffix after it.
    public static String SERVER_URL = "https://sdk.example";
    /**
     * 联网超时时间
     */
    public static int NETWORK_CONNECTION_TIMEOUT = 15000;
    public static int NETWORK_SOCKET_TIMEOUT = 15000;
}
