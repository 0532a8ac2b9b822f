/*
 * String constants naming the adx_get request events: the request itself, its success, its failure
 * and its failure code.
 */
package com.android.manager.remoteconf;

public class Dot {
    public static final String EVENT_ADX_GET = "adx_get";
    public static final String EVENT_ADX_GET_SUCCESS = "adx_get_success";
    public static final String EVENT_ADX_GET_FAIL = "adx_get_fail";
    public static final String EVENT_ADX_GET_FAIL_CODE = "adx_get_fail_code";
}
