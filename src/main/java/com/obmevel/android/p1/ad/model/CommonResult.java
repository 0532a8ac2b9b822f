package com.obmevel.android.p1.ad.model;

/**
 * The envelope of every API answer: code 0 means success.
 */
public class CommonResult {
    public int code;
    public String msg;
}
