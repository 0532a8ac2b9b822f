/*
 * Splash ad type for the API source, built on BasicAd. setContainerView stores the container,
 * while load, setSkipView and setNewUserProtect return without doing anything.
 */
package com.obmevel.android.p1.ad.apiad;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;

/**
 * Advertisement of Splash
 */
public class ApiSplashAd extends BasicAd implements SplashAd {


    /**
     * Both timeouts are in milliseconds: 3000 is three seconds and 5000 is five seconds.
     */
    private static final int LOAD_TIMEOUT = 3000;
    private static final int AD_TIME_OUT = 5000;

    private ViewGroup mContainer;

    MaxAppOpenAd maxAppOpenAd;

    public ApiSplashAd(Activity context) {
        super(context, "AppLovinSplashAd");
    }

    @Override
    public void setSkipView(TextView skipView) {
    }

    @Override
    public void setContainerView(ViewGroup container) {
        this.mContainer = container;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
    }

    @Override
    public synchronized void load() throws Exception {

    }

    @Override
    public void close() {
        if(maxAppOpenAd!=null)
        {
            close();
        }
    }
}
