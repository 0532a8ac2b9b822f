/*
 * Records where each press starts, converted from pixels to dp, into the owning ad so that
 * AdClickListener can send it with the click. Returning false leaves the event unconsumed for
 * other handlers.
 */
package com.obmevel.android.p1.ad.apiad;

import android.view.MotionEvent;
import android.view.View;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.UIUtils;

public class TouchPositionListener implements View.OnTouchListener {
       
        public final ShowAdTask task;

        public TouchPositionListener(ShowAdTask task) {
            this.task = task;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();

                // Coordinates are relative to the touched view and are truncated by the int cast,
                // so 10.9 dp becomes 10.
                task.listener.ad.xDp = (int) UIUtils.pxToDp(task.listener.ad.mContext, x);
                task.listener.ad.yDp = (int) UIUtils.pxToDp(task.listener.ad.mContext, y);

                LOG.d("AdClick", "DP coordinates: (" + task.listener.ad.xDp +", " + task.listener.ad.yDp +")");
            }
            return false;
        }
}
