package com.obmevel.android.p1.ad.gmd;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for GroMore feed ads that the app renders itself.
 */
public class FeedAdUtils {

    /**
     * Hands the ad the activity it is shown in (download prompts and dislike dialogs need one).
     */
    public static void setExtraDataBeforeAdShow(Activity activity, TTFeedAd ad, AdAttribute attribute) {
        ad.setActivityForDownloadApp(activity);
    }

    /**
     * The ad's title and description in a vertical layout (convertView when it is a LinearLayout),
     * registered with the SDK so that taps on it reach listener.
     */
    public static View getFeedAdFromFeedInfo(TTFeedAd ad, Activity activity, View convertView, TTNativeAd.AdInteractionListener listener) {
        LinearLayout layout;
        if (convertView instanceof LinearLayout) {
            layout = (LinearLayout) convertView;
            layout.removeAllViews();
        } else {
            layout = new LinearLayout(activity);
        }
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        TextView desc = new TextView(activity);
        desc.setText(ad.getDescription());
        layout.addView(title);
        layout.addView(desc);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(layout);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(title);
        ad.registerViewForInteraction(layout, clickViews, creativeViews, listener);
        return layout;
    }
}
