/*
 * Integer codes 1 to 9 that name native ad layout kinds; the class holds only these constants and
 * no logic.
 */
package com.obmevel.android.p1.ad.google;

public class LayoutType {
    // google native ad layout types.

    //游戏列表
    public static final int TYPE_GAME_LIST = 1;
    //资讯、视频列表
    public static final int TYPE_INFO_LIST = 2;
    public static final int TYPE_PIC_LIST = 3;
    public static final int TYPE_PIC_GALLERY = 4;

    public static final int TYPE_INIT_LIST = 5;
    public static final int TYPE_SEARCH_BANNER = 6;
    public static final int TYPE_BOTTOM_SMALL_NATIVE = 7;
    /**
     * 直播顶部原生
     */
    public static final int TYPE_NATIVE_LIVETV = 8;
    public static final int TYPE_BANNER_LIVETV = 9;
}
