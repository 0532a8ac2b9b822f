/*
 * Splash ad entry point that hands the work to AppOpenAdManager: unless the position id is
 * invalid, load passes mActivity and this object to showAdIfAvailable.
 */
package com.obmevel.android.p1.ad.google;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;

public class GoogleSplashAd
    extends BasicAd
    implements SplashAd {

    public GoogleSplashAd(Activity mContext) {
        super(mContext, "GoogleSplashAd");
    }

    public GoogleSplashAd(Context context) {
        super(context, "GoogleSplashAd");
    }

    @Override
    public void load()
        throws Exception {
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        // Uses mActivity, not mContext; the container, skip view and new-user setters below store
        // nothing.
        AppOpenAdManager.get().showAdIfAvailable(mActivity, this);
    }

    @Override
    public void setContainerView(ViewGroup container) {
    }

    /**
     * 设置跳过视图
     */
    @Override
    public void setSkipView(TextView skipView) {
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
    }

}
