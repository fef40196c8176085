/*
 * Path constants that HttpHelper appends to server_url with addPathSegments, which splits at each
 * slash. For example, a server_url path of /api/ plus LOGIN gives /api/user/login, and
 * GOOGLE_PAY_VERIFY adds three segments. They cover init, accounts, third-party auth, binding,
 * ordering, per-store purchase verification and reporting.
 */
package com.sdk.game.network;

/**
 * Endpoint paths, relative to server_url of configure.json.
 */
public class Api {
    public static final String INIT = "sdk/init";
    public static final String LOCATION = "sdk/location";
    public static final String IS_ACTIVE = "sdk/is_active";
    public static final String REGISTER = "user/register";
    public static final String LOGIN = "user/login";
    public static final String VERIFY = "user/verify";
    public static final String GUEST = "user/guest";
    public static final String HISTORY_ACCOUNTS = "user/history";
    public static final String DELETE_ACCOUNT = "user/delete";
    public static final String CANCEL_DELETE_ACCOUNT = "user/undelete";
    public static final String AUTH_GOOGLE = "auth/google";
    public static final String AUTH_FACEBOOK = "auth/facebook";
    public static final String AUTH_APPLE = "auth/apple";
    public static final String AUTH_NAVER = "auth/naver";
    public static final String BINDING_COMMON = "binding/common";
    public static final String BINDING_GOOGLE = "binding/google";
    public static final String BINDING_FACEBOOK = "binding/facebook";
    public static final String BINDING_APPLE = "binding/apple";
    public static final String ORDER = "pay/order";
    public static final String GOOGLE_PAY_VERIFY = "pay/verify/google";
    public static final String SAMSUNG_PAY_VERIFY = "pay/verify/samsung";
    public static final String ONESTORE_PAY_VERIFY = "pay/verify/onestore";
    /**
     * Shared by every ReportManager report; the kind of report travels in the event form field,
     * not in the path.
     */
    public static final String REPORT = "report";
}
