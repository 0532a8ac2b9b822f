package com.obmevel.android.p1.ad.model;

/**
 * Request fields; pro_ver defaults to 2, and the other fields stay null until assigned.
 */
public class BasicReq {
    public String bid;//群组ID
    public int pro_ver = 2;//协议版本
    public String app_vc;//版本号
    public String app_vn;//版本名称
    public String bt;//设备系统类型
    public String dev;//设备类型
    public String dev_uuid;//设备唯一标识
    public String dev_brand;//设备品牌
    public String dev_model;//设备型号

    public String dev_oaid;//OAID

    public String dev_gaid;//GAID

    public String dev_aaid;//AAID

    public String dev_m1;

    public String dev_m2;

    public String pw;//sign

    public String app_bundle;//包名

    public String os_version;//系统版本

    public String app_lang;//语言
    public String tm;
}
