package com.obmevel.android.p1.ad.model;

/**
 * The slot config request: the media key and channel on top of the device fields.
 */
public class MediaSlotReq extends BasicReq {
    public String appkey;
    public String channel;
}
