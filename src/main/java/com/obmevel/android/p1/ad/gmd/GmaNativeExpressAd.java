/*
 * Declares an empty class with no fields or methods.
 */
package com.obmevel.android.p1.ad.gmd;

public class GmaNativeExpressAd {
}
