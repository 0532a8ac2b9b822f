/*
 * Handles the result of one ad request. It cancels the pending timeout, takes the first ad item of
 * the response, reports success and queues a ShowAdTask on the UI thread to render it. Null or
 * empty responses, errors and exceptions end in a load-fail callback under the API_AD source.
 */
package com.obmevel.android.p1.ad.apiad;

import com.obmevel.android.p1.ad.apiad.model.ApiResponse;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

    public class AdLoadListener implements ApiNativeAdLoadListener {
        
        public final String posId;
        public final ApiNativeExpressAd ad;

        public AdLoadListener(ApiNativeExpressAd ad, String posId) {
            this.ad = ad;
            this.posId = posId;
        }
        
        @Override
        public void onAdLoaded(ApiResponse response) {
            try {
                // Cancelling first means the timeout runnable cannot also report a failure once a
                // response arrives. If the timeout already fired, this call has no effect and
                // processing still continues.
                ad.mTimeoutHandler.removeCallbacks(ad.mTimeoutRunnable);
                if (response == null) {
                    LOG.i(ad.TAG, "on FeedAdLoaded: ad is null!");
                    ad.callbackOnLoadFail(SourceEnum.API_AD.toString(),
                            posId, "on FeedAdLoaded: ad is null!");
                }
                if (response != null) {

                    // response data could be empty / 0 adItems
                    if (response.getData() != null && response.getData().getAdItems() != null && !response.getData().getAdItems().isEmpty()) {

                        // Only the first item is used; any further items in the list are ignored.
                        ApiResponse.AdItem adItem = response.getData().getAdItems().get(0);
                        
                        // store the user session
                        ParamUtils.sessionId = response.getData().getUser().getSession();
                        // The session is stored before this null check, so it is kept even when no
                        // item is shown. A null user object throws here and ends in the catch
                        // below.
                        if (adItem != null) {
                            ad.callbackOnLoadSuccess(adItem.getSourceType(),posId,posId);
                            UiUtils.runOnUiThread(ad.mContext, new ShowAdTask(this,"show",adItem));
                        }
                    } else {
                        ad.callbackOnLoadFail(SourceEnum.API_AD.toString(), posId, "noAd");
                        return;
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
                ad.mTimeoutHandler.removeCallbacks(ad.mTimeoutRunnable);
                // The failure reason is the exception's localized message, which may be null.
                ad.callbackOnLoadFail(SourceEnum.API_AD.toString(),posId, e.getLocalizedMessage());
            }
        }

        @Override
        public void onError(int code, String message) {
            // Server or transport errors skip parsing entirely and pass the given message on as
            // the failure reason.
            LOG.i(ad.TAG, message);
            ad.mTimeoutHandler.removeCallbacks(ad.mTimeoutRunnable);
            ad.callbackOnLoadFail(SourceEnum.API_AD.toString(),posId, message);
        }
    }
