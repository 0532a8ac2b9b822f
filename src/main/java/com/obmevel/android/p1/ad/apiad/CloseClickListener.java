/*
 * Closes the ad through its owner when the list-feed dislike icon it is attached to is tapped.
 */
package com.obmevel.android.p1.ad.apiad;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    
        public final ShowAdTask task;

        public CloseClickListener(ShowAdTask task) {
            this.task = task;
        }

        @Override
        public void onClick(View view) {
            task.listener.ad.close();
        }
    }
