/*
 * Reports a click on the ad with the last touch-down position in dp, recorded by
 * TouchPositionListener, then opens the landing URL in a Custom Tab. ShowAdTask stored that URL as
 * the clicked container's tag.
 */
package com.obmevel.android.p1.ad.apiad;

import android.net.Uri;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.HashMap;

public class AdClickListener implements View.OnClickListener {
        
        public final ShowAdTask task;

        public AdClickListener(ShowAdTask task) {
            this.task = task;
        }

        @Override
        public void onClick(View view) {
            HashMap<String, String> onClickParams = new HashMap<String, String>();
            // xDp and yDp stay 0 until a touch-down has been seen.
            onClickParams.put("event_x", "" + task.listener.ad.xDp);
            onClickParams.put("event_y", "" + task.listener.ad.yDp);
            task.listener.ad.callbackOnAdClicked(task.item.getSourceType(), task.listener.ad.mPosId, onClickParams);

            String h5Url = (String) view.getTag();
            new CustomTabsIntent.Builder().build().launchUrl(task.listener.ad.mContext, Uri.parse(h5Url));
        }
}
