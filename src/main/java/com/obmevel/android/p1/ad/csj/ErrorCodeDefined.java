package com.obmevel.android.p1.ad.csj;

/**
 * Error codes the CSJ adapters report through BasicAd.callbackWithError.
 */
public class ErrorCodeDefined {
    public static final int PROVIDER_ERROR = 1001;
    public static final int LOAD_RESULT_EMPTY = 1002;
}
