/*
 * Event name strings for SDK init, registration, login outcomes and several payment routes,
 * gathered as constants in an interface.
 */
package com.alterio.sdk.data;

/**
 * Fields declared in an interface are implicitly public, static and final, so these modifiers only
 * restate the defaults.
 */
public interface EventEnum {
    public static final String SDK_REGISTER = "sdk_register";
    public static final String SDK_LOGIN_SUCCESS = "sdk_login_success";
    public static final String SDK_LOGIN_FAILED = "sdk_login_failed";
    public static final String SDK_VISITOR_LOGIN_SUCCESS = "sdk_visitor_login_success";
    public static final String SDK_UP_PAY_ANDROID = "sdk_up_pay_android";
    public static final String SDK_GP_PAY_ANDROID = "sdk_google_pay_android";
    public static final String SDK_INIT = "sdk_init";
    public static final String SDK_CP_PAY_ANDROID = "sdk_codapay_pay_android";
    /**
     * The US-suffixed names are event keys distinct from their base payment events.
     */
    public static final String SDK_CPUS_PAY_ANDROID = "sdk_codapay_pay_android_us";
    public static final String SDK_UPUS_PAY_ANDROID = "sdk_up_pay_android_us";
}
