/*
 * Lists the ad networks a source slot can name, each with a string code matched against
 * SourceSlot.getSource() and a readable message.
 */
package com.obmevel.android.p1.ad.stub;

public enum SourceEnum {
    GOOGLE("google", "gms ad"), FACEBOOK("facebook", "facebook ad"),
    GDT_UNIFIED("gdt-unified", "gdt-unified ad"), GDT("gdt", "GDT ad"), KS("ks", "KS ad"),
    CSJ("csj", "toutiao ad"), KJ("kj", "kaija ad"), GMA("gma", "gma ad"), PANGLE("pangle", "pangle ad"),
    YANDEX("yandex", "yandex ad"), API_AD("API_AD", "API_AD ad"), ADS_WEB("ADS_WEB", "ADS_WEB ad"),APP_LOVIN("applovin", "applovin ad");

    private String mCode;
    private String mMessage;

    SourceEnum(String code, String message) {
        mCode = code;
        mMessage = message;
    }

    public String code() {
        return mCode;
    }

    /**
     * Matching is case-sensitive: GDT matches "gdt" but not "GDT", and a null code gives false.
     */
    public boolean codeEquals(String code) {
        return mCode.equals(code);
    }

    /**
     * Overloads rather than overrides Object.equals, and compares by code; a null argument throws
     * NullPointerException.
     */
    public boolean equals(SourceEnum source) {
        return mCode.equals(source.code());
    }

    public String message() {
        return mMessage;
    }
}
