/*
 * Setters shared by every ad type: ad type, slot id and new-user protection.
 */
package com.obmevel.android.api;

public interface IAd {

    /**
     * 设置广告类型
     */
    void setAdType(String adType);

    /**
     * 设置广告位
     */
    void setSlotId(String slotId);

    /**
     * 设置新用户保护
     */
    void setNewUserProtect(boolean enable);
}
