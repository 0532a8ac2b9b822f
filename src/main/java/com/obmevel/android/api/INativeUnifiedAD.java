package com.obmevel.android.api;

import android.view.View;

import java.util.Map;

/**
 * A native ad drawn into the caller's own views, given by name ("ad_container", "container",
 * "img_poster", "img_logo", "text_title", "text_desc", "btn_cta", "btn_download", "gdt_media_view").
 */
public interface INativeUnifiedAD extends IAd {

    void setContainerView(Map<String, View> container) throws Exception;

    void setOnAdEventListener(OnAdEventListener onAdEventListener);

    void setOnAdListener(OnAdListener onAdListener);

    void load(int adCount) throws Exception;

    void loadCache(int adCount) throws Exception;

    void onResume();
}
