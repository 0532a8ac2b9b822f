package com.android.manager.track.bean;

import java.util.List;

/**
 * One data upload (analytics.DataUploadTask): the device fields and the event's params as JSON text in list.
 * Serialized by fastjson under these field names.
 */
public class UpLoadData {
    public String netType;
    public String uuid;
    public String bid;
    public String dev;
    public String bt;
    public String tm;
    public String pw;
    public String c;
    public String md;
    public String ver;
    public String model;
    public String serial;
    public String manufacturer;
    public String brand;
    public String OSV;
    public String gaId;
    public String display;
    public int versionCode;
    public String versionName;
    public String pkgName;
    public String density;
    public String screen;
    public List list;
}
