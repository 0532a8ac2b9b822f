/*
 * Describes one position of one ad source: its position id, source name, a request limit that
 * defaults to 3, extra data, and a JSON-encoded list of HTML URLs.
 */
package com.obmevel.android.p1.ad.model;

import com.obmevel.android.p1.common.log.LOG;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class SourceSlot {
    private String posid;
    private String source;
    private int max_request_count = 3;
    public ExtraData extra;
    public String pos_html_url;

    public static class ExtraData {
        public int reqTime;
    }


    public int getMax_request_count() {
        return max_request_count;
    }

    public String getPosid() {
        return posid;
    }

    /**
     * Parses pos_html_url as a JSON array and returns a random element; for ["a","b","c"],
     * nextInt(3) picks index 0, 1 or 2. Null or empty text returns null, text that is not an array
     * throws JSONException, and "[]" makes nextInt(0) throw IllegalArgumentException.
     */
    public String getRandomHtmlUrl() throws JSONException {
        if (pos_html_url != null && !pos_html_url.isEmpty()) {
            JSONArray posArray = new JSONArray(pos_html_url);
            String posHtmlUrl = posArray.getString(new Random().nextInt(posArray.length()));
            LOG.d("ads_api", "getRandomHtmlUrl=" + posHtmlUrl);
            return posHtmlUrl;
        }
        return null;
    }

    public String getSource() {
        return source;
    }

    public void setMax_request_count(int max_request_count) {
        this.max_request_count = max_request_count;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
