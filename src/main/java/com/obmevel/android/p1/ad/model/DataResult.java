/*
 * Adds a public string data field to what CommonResult already holds.
 */
package com.obmevel.android.p1.ad.model;

public class DataResult extends CommonResult {
    public String data;
}
