package com.obmevel.android.p1.common.utils;

import android.content.Context;

import java.io.InputStream;

public class AssetsUtils {

    /**
     * The asset's text (UTF-8); null when it can't be read.
     */
    public static String getString(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return IoUtils.getAsString(in, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
