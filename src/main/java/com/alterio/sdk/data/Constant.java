/*
 * Holds a shared log tag and two base API addresses, the second on a test host.
 */
package com.alterio.sdk.data;

public class Constant {
    public static final String DEBUG_TAG = "DDLLog";

    // init接口
    public static final String ddlInitUrl = "https://passport.sdk-host.example:446/api/";
    public static final String ddlSandBoxUrl = "http://test-bill.sdk-host.example:82/api/";
}
