/*
 * The API envelope for answers whose data is a list of items.
 */
package com.obmevel.android.p1.ad.model;

import java.util.List;

public class ListDataResult<T> extends CommonResult {
    public List<T> data;
}
