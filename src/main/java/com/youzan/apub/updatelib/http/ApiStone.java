/*
 * Holds the gateway URL parts and service names that SignUrlCreator assembles into
 * /api/entry/{service}/{version}/{action} paths.
 */
package com.youzan.apub.updatelib.http;

public class ApiStone {
    /**
     * Scheme and host are read from JVM system properties once, at class load, falling back to the
     * defaults shown.
     */
    public static final String SCHEME = System.getProperty("apub.update.scheme", "https");
    public static final String AUTHORITY = System.getProperty("apub.update.authority", "api.gateway.example");
    public static final String BASE_GW_PATH = "api";
    public static final String API_VERSION = "1.0.0";
    public static final String ENTRY = "entry";
    public static final String SERVICE_VERSION_PARAMS = "youzan.hotfix.versioninfo";
    public static final String SERVICE_CURRENT_VERSION = "youzan.hotfix.currentversion";
    public static final String ACTION_GET = "get";
    public static final String ACTION_REPORT = "report";
}
