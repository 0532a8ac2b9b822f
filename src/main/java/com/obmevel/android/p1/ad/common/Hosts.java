/*
 * Holds one shared API host in a single-slot static array; initHost overwrites slot 0 and logs the
 * new value.
 */
package com.obmevel.android.p1.ad.common;

import com.obmevel.android.p1.common.log.LOG;

/**
 * @brief 主机地址
 */
public class Hosts {

    public static String [] APIS = new String [1];

    /**
     * 初始化值
     */
    public static void initHost(String host){
        APIS[0] = host;
        LOG.d("Hosts", "host=="+APIS[0]);
    }

}
