/*
 * Logs the outcome of the list-feed cover image request made by ShowAdTask, without changing how
 * Glide handles it.
 */
package com.obmevel.android.p1.ad.apiad;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.obmevel.android.p1.common.log.LOG;

import com.bumptech.glide.request.target.Target;

    public class ImageLoadListener implements RequestListener {
        
        public final ShowAdTask task;

        public ImageLoadListener(ShowAdTask task) {
            this.task = task;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            // Glide calls this generic form. It casts the resource to Drawable and forwards to the
            // typed overload below, which only logs. A resource that is not a Drawable would throw
            // ClassCastException here.
            return onResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
        }

        @Override
        public boolean onLoadFailed(GlideException glideException, Object o, Target target, boolean isFirstResource) {
            // The error text falls back to a fixed message when Glide passes no exception.
            LOG.i("Glide11", "img load err: url=" + o + ", error=" + (glideException != null ? glideException.getMessage() : "未知错误"));
            if (glideException != null) {
                glideException.printStackTrace();
            }
            return false; // 返回false让Glide继续处理错误（如使用占位图）
        }
        
        public boolean onResourceReady(Drawable drawable, Object o, Target target, DataSource dataSource, boolean isFirstResource) {
            LOG.i("Glide11", "img load success: url=" + o + ", dataSource=" + dataSource);
            return false; // 返回false让Glide继续设置资源到目标
        }
    }
