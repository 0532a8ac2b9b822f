/*
 * Plain holder for one decoded ad answer. The top level carries the status fields and a Data
 * object. Data holds the item list, the user carrying the session, and the answer-wide event URLs.
 * Each AdItem mirrors one ad and reuses AdEvents for its own URLs. ClickStyle, Beacon and the last
 * three AdItem fields have getters but no setters, so code can only read them.
 */
package com.obmevel.android.p1.ad.apiad.model;

import java.util.List;

/**
 * The API ad answer: {message, code, msg, data:{adItems:[...], user:{session}, adEvents:{available, visible}}}.
 * ApiLoadAd fills it by hand from the snake_case keys; an item's clickStyle, event and beacons come
 * in under those names through Gson.
 */
public class ApiResponse {
    private String message;
    /**
     * Defaults to 0 when never set, so an unfilled response reads the same as a code of 0.
     */
    private int code;
    private String msg;
    /**
     * Null until set, so callers need to check it before reading the items, the user or the
     * events.
     */
    private Data data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A static nested class, so a parser can create it without an outer ApiResponse instance; the
     * same holds for the other nested classes.
     */
    public static class Data {
        /**
         * Null when the answer had no item list, which differs from an empty list.
         */
        private List<AdItem> adItems;
        private User user;
        private AdEvents adEvents;

        public List<AdItem> getAdItems() {
            return adItems;
        }

        public void setAdItems(List<AdItem> adItems) {
            this.adItems = adItems;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public AdEvents getAdEvents() {
            return adEvents;
        }

        public void setAdEvents(AdEvents adEvents) {
            this.adEvents = adEvents;
        }
    }

    public static class User {
        /**
         * Null unless the answer carried a user object with a session.
         */
        private String session;

        public String getSession() {
            return session;
        }

        public void setSession(String session) {
            this.session = session;
        }
    }

    /**
     * The URLs to call when the ad is available and when it is seen.
     */
    public static class AdEvents {
        /**
         * Kept as plain strings, and nothing here checks their form, so an empty or missing URL
         * reaches the caller unchanged.
         */
        private String available;
        private String visible;

        public String getAvailable() {
            return available;
        }

        public void setAvailable(String available) {
            this.available = available;
        }

        public String getVisible() {
            return visible;
        }

        public void setVisible(String visible) {
            this.visible = visible;
        }
    }

    public static class ClickStyle {
        /**
         * No setter, so this field stays null unless a deserialiser fills it by reflection.
         */
        private String value;

        public String getValue() {
            return value;
        }
    }

    public static class Beacon {
        /**
         * Like ClickStyle, this is read-only from code, and a beacon holds only its onEvent
         * string.
         */
        private String onEvent;

        public String getOnEvent() {
            return onEvent;
        }
    }

    public static class AdItem {
        private String coverUrl;
        private String sourceType;
        private String adType;
        private String newsId;
        private String newsTitle;
        /**
         * Kept as the raw string, because no date parsing happens in this class.
         */
        private String publishedTime;
        private String h5Url;
        private String authorName;
        private String name;
        private String openType;
        /**
         * These three fields have no setters, so an item built by hand leaves them null.
         */
        private ClickStyle clickStyle;
        /**
         * Reuses AdEvents, so an item's own available and visible URLs have the same shape as the
         * answer-wide ones in Data.
         */
        private AdEvents event;
        /**
         * Null rather than empty when absent, so it needs a null check before iterating.
         */
        private List<Beacon> beacons;

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getAdType() {
            return adType;
        }

        public void setAdType(String adType) {
            this.adType = adType;
        }

        public String getNewsId() {
            return newsId;
        }

        public void setNewsId(String newsId) {
            this.newsId = newsId;
        }

        public String getNewsTitle() {
            return newsTitle;
        }

        public void setNewsTitle(String newsTitle) {
            this.newsTitle = newsTitle;
        }

        public String getPublishedTime() {
            return publishedTime;
        }

        public void setPublishedTime(String publishedTime) {
            this.publishedTime = publishedTime;
        }

        public String getH5Url() {
            return h5Url;
        }

        public void setH5Url(String h5Url) {
            this.h5Url = h5Url;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getOpenType() {
            return openType;
        }

        public void setOpenType(String openType) {
            this.openType = openType;
        }

        public ClickStyle getClickStyle() {
            return clickStyle;
        }

        public AdEvents getEvent() {
            return event;
        }

        public List<Beacon> getBeacons() {
            return beacons;
        }
    }
}
