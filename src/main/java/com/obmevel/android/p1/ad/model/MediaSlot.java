/*
 * Holds raw JSON lists of ad slots and sources, plus typed Slot and Source lists built from them.
 * The typed lists stay empty until setSlotList and setSourceList are called after the raw lists
 * are set. setSlotList also builds each Slot's nested SourceSlot list, so one call converts both
 * levels.
 */
package com.obmevel.android.p1.ad.model;

import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MediaSlot {
    // 广告位列表
    private List<JSONObject> slots;

    // 广告网络商列表
    private List<JSONObject> sources;


    /**
     * Final and filled only by setSourceList and setSlotList, so callers see changes without
     * getting a new list.
     */
    private final List<Source> sourceList = new ArrayList<>();

    private final List<Slot> slotList = new ArrayList<>();


    //过期时间
    public long expires;

    //消息生成时间
    public long produce_time;

    public List<Slot> getSlotList() {
        return slotList;
    }

    public List<JSONObject> getSlots() {
        return slots;
    }

    public List<Source> getSourceList() {
        return sourceList;
    }

    public List<Source> getSources() {
        return sourceList;
    }

    /**
     * Converts each raw JSON object to a Slot. A null or empty raw list keeps the earlier typed
     * list, since clear runs only when there are entries to add.
     */
    public void setSlotList() {
        if (slots != null && !slots.isEmpty()) {
            slotList.clear();
            for (JSONObject slot : slots) {
                Slot s = slot.toJavaObject(Slot.class);
                s.setSourceSlotList();
                slotList.add(s);
            }
        }
    }

    public void setSlots(List<JSONObject> slots) {
        this.slots = slots;
    }

    public void setSourceList() {
        if (sources != null && !sources.isEmpty()) {
            sourceList.clear();
            for (JSONObject source : sources) {
                Source s = source.toJavaObject(Source.class);
                sourceList.add(s);
            }
        }
    }

    public void setSources(List<JSONObject> sources) {
        this.sources = sources;
    }
}
