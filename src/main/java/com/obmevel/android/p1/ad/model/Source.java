package com.obmevel.android.p1.ad.model;

/**
 * One ad network of a media slot config: its code (see SourceEnum) and the app id it is set up with.
 */
public class Source {
    private String source;
    private String appid;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
