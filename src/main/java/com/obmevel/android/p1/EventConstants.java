/*
 * Collects the string names of events: SDK init stages, ad config syncing, a count error, and the
 * steps of an ad's life from load request through load, start, impression, click and close, plus
 * error, next-load and no-show cases. ERROR_MSG names a field for an error message rather than an
 * event.
 */
package com.obmevel.android.p1;

public class EventConstants {
    public static final String EVENT_INFO = "event_info";
    public static final String EVENT_INIT_START = "event_init_start";
    public static final String EVENT_INIT_SUCCESS = "event_init_success";
    public static final String EVENT_INIT_FAILED = "event_init_failed";

    public static final String EVENT_SYNC_AD_CONFIG = "event_sync_ad_config";
    public static final String EVENT_SYNC_AD_CONFIG_FINISH = "event_sync_ad_config_finish";
    public static final String EVENT_SYNC_AD_CONFIG_ERROR = "event_sync_ad_config_error";

    public static final String EVENT_COUNT_ERROR = "event_count_error";

    /**
     * The ad lifecycle names carry no "event_" prefix, except EVENT_AD_NEXT_LOAD.
     */
    public static final String EVENT_AD_TO_LOAD = "ad_to_load";
    public static final String EVENT_AD_FAILED_TO_LOAD = "ad_failed_to_load";
    public static final String EVENT_AD_LOADED = "ad_loaded";
    public static final String EVENT_AD_START = "ad_start";
    public static final String EVENT_AD_CLICKED = "ad_clicked";
    public static final String EVENT_AD_CLOSED = "ad_closed";
    public static final String EVENT_AD_ERROR = "ad_error";
    public static final String EVENT_AD_NEXT_LOAD = "event_ad_next_load";
    public static final String EVENT_AD_IMPRESSION = "ad_impression";
    public static final String EVENT_AD_NO_SHOW = "ad_no_show";

    public static final String ERROR_MSG ="error_msg";
}
