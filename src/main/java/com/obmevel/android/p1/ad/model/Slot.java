/*
 * Pairs a slot id with raw JSON source-slot entries and a typed SourceSlot list that
 * setSourceSlotList builds from them; MediaSlot.setSlotList calls it once per slot.
 */
package com.obmevel.android.p1.ad.model;

import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Slot {
    //广告位ID
    private String slotid;
    //对应网络商
    private List<JSONObject> source_slots;
    private final List<SourceSlot> sourceSlotList = new ArrayList<>();

    public String getSlotid() {
        return slotid;
    }

    public List<SourceSlot> getSourceSlotList() {
        return sourceSlotList;
    }

    public List<JSONObject> getSource_slots() {
        return source_slots;
    }

    public void setSlotid(String slotid) {
        this.slotid = slotid;
    }

    /**
     * Rebuilds the typed list only when raw entries exist; otherwise the earlier entries are kept.
     */
    public void setSourceSlotList() {
        if (source_slots != null && !source_slots.isEmpty()) {
            sourceSlotList.clear();
            for (JSONObject source : source_slots) {
                SourceSlot s = source.toJavaObject(SourceSlot.class);
                sourceSlotList.add(s);
            }
        }
    }


    public void setSource_slots(List<JSONObject> source_slots) {
        this.source_slots = source_slots;
    }

}
