/*
 * Base class for ad wrappers that forwards ad lifecycle events to two optional listeners. Each
 * callbackOn… method posts the OnAdListener call to the UI thread through UiUtils, using the
 * activity when one is set and the context otherwise. The same method calls OnAdEventListener
 * directly on the calling thread, adding the platform name and extra data. The callbackTo… methods
 * map adapter-style event names onto these. Their no-argument forms fill in SourceEnum.CSJ and
 * mPosId. Setters hold per-ad settings such as position id, ad type and timeout.
 */
package com.obmevel.android.p1.ad.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.OnAdListener;
import com.obmevel.android.p1.ad.slot.SourceChecker;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

import java.util.HashMap;

public class BasicAd {

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whichever thread
     * posts it.
     */
    public final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());
    public final String INVALID_POSID = "110";
    public final String TAG;
    public String mPosId;
    public Activity mActivity;
    public Context mContext;
    public String mAdType;
    protected OnAdListener mOnAdListener;
    protected OnAdEventListener mOnAdEventListener;
    protected int adTimeOut = 5000;
    /**
     * Latch set after the first close is delivered, so OnAdListener.onClosed fires at most once
     * per instance. OnAdEventListener.onClosed has no such guard and fires on every call.
     */
    private boolean mCallbackOnClosed = false;
    private SourceChecker sourceChecker;

    /**
     * mContext is set to the activity, so both fields refer to the same object.
     */
    public BasicAd(Activity activity, String TAG) {
        mActivity = activity;
        mContext = mActivity;
        this.TAG = TAG;
    }

    /**
     * Leaves mActivity null, so callbacks posted to the UI thread fall back to mContext.
     */
    public BasicAd(Context context, String TAG) {
        mContext = context;
        this.TAG = TAG;
    }

    /**
     * Delegates with null extra data; only OnAdEventListener receives that argument.
     */
    public synchronized void callbackOnAdClicked(final String platformName, final String posId) {
        callbackOnAdClicked(platformName, posId, null);
    }

    public synchronized void callbackOnAdShowed(final String platformName, final String posId) {
        callbackOnAdShowed(platformName, posId, null);
    }

    /**
     * These callbacks are synchronized on the instance, so calls from different threads enter one
     * at a time. The UI-thread part runs later, outside that lock.
     */
    public synchronized void callbackOnAdClicked(final String platformName, final String posId, final HashMap<String, String> data) {
        if (mOnAdListener != null) {
            // The listener is read again inside the runnable because it may be replaced or cleared
            // between posting and running.
            UiUtils.runOnUiThread(mActivity == null ? mContext : mActivity, new Implementable("callbackOnAdClicked") {
                @Override
                public void implement() {
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdClicked(posId);
                    }
                }
            });
        }
        if (mOnAdEventListener != null) {
            // Called synchronously on the caller's thread, so it can run before the UI-thread call
            // posted above.
            mOnAdEventListener.onAdClicked(platformName, posId, data);
        }
    }

    public synchronized void callbackOnAdNoShow(final String platformName, final String posId, final String reason) {
        if (mOnAdListener != null) {
            UiUtils.runOnUiThread(mActivity == null ? mContext : mActivity, new Implementable("callbackOnAdNoShow") {
                @Override
                public void implement() {
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdNoShow(posId, reason);
                    }
                }
            });
        }
        if (mOnAdEventListener != null) {
            mOnAdEventListener.onAdNoShow(platformName, posId, reason);
        }
    }

    public synchronized void callbackOnAdShowed(final String platformName, final String posId, final HashMap<String, String> data) {
        if (mOnAdListener != null) {
            UiUtils.runOnUiThread(mActivity == null ? mContext : mActivity, new Implementable("callbackOnAdShowed") {
                @Override
                public void implement() {
                    if (mOnAdListener != null) {
                        mOnAdListener.onAdShowed(posId);
                    }
                }
            });
        }
        if (mOnAdEventListener != null) {
            mOnAdEventListener.onAdShowed(platformName, posId, data);
        }
    }

    public synchronized void callbackOnAdVideoCached(final String platformName, final String posId) {
        if (mOnAdListener != null) {
            UiUtils.runOnUiThread(mActivity == null ? mContext : mActivity, new Implementable("callbackOnAdVideoCached") {
                @Override
                public void implement() {
                    if (mOnAdListener != null) {
                    }
                }
            });
        }
    }

    /**
     * The once-only check runs inside the posted runnable on the UI thread. Two close calls posted
     * close together therefore still deliver onClosed only once.
     */
    public void callbackOnClosed(final String platformName, final String posId) {
        if (mOnAdListener != null) {
            UiUtils.runOnUiThread(mActivity == null ? mContext : mActivity, new Implementable("callbackOnClosed") {
                @Override
                public void implement() {
                    if (!mCallbackOnClosed) {
                        if (mOnAdListener != null) {
                            mOnAdListener.onClosed(posId, platformName);
                        }
                        // Set even if mOnAdListener became null before the runnable ran, so a
                        // later close is still suppressed.
                        mCallbackOnClosed = true;
                    }
                }
            });
        }
        if (mOnAdEventListener != null) {
            mOnAdEventListener.onClosed(platformName, posId);
        }
    }

    /**
     * OnAdListener receives only posId and the error; the platform name goes only to
     * OnAdEventListener.
     */
    public synchronized void callbackOnError(final String platformName, final String posId, final Exception error) {
        if (mOnAdListener != null) {
            UiUtils.runOnUiThread(mActivity == null ? mContext : mActivity, new Implementable("callbackOnError") {
                @Override
                public void implement() {
                    if (mOnAdListener != null) {
                        mOnAdListener.onError(posId, error);
                    }
                }
            });
        }
        if (mOnAdEventListener != null) {
            mOnAdEventListener.onError(platformName, posId, error);
        }
    }

    public synchronized void callbackOnLoadFail(final String platformName, final String posId, final String errorMsg) {
        if (mOnAdListener != null) {
            UiUtils.runOnUiThread(mActivity == null ? mContext : mActivity, new Implementable("callbackOnLoadFail") {
                @Override
                public void implement() {
                    if (mOnAdListener != null) {
                        mOnAdListener.onLoadFail(posId, errorMsg);
                    }
                }
            });
        }
        if (mOnAdEventListener != null) {
            mOnAdEventListener.onLoadFail(platformName, posId, errorMsg);
        }
    }

    /**
     * ext is forwarded unchanged; callbackToLoadAd passes mAdType here.
     */
    public synchronized void callbackOnLoadSuccess(final String platformName, final String posId, final String ext) {
        if (mOnAdListener != null) {
            UiUtils.runOnUiThread(mActivity == null ? mContext : mActivity, new Implementable("callbackOnLoadSuccess") {
                @Override
                public void implement() {
                    if (mOnAdListener != null) {
                        mOnAdListener.onLoadSuccess(posId, ext);
                    }
                }
            });
        }
        if (mOnAdEventListener != null){
            mOnAdEventListener.onLoadSuccess(platformName, posId, ext);
        }
    }

    public synchronized void callbackSetSdkVersion(final String platformName, final String version) {
        if (mOnAdListener != null) {
            UiUtils.runOnUiThread(mActivity == null ? mContext : mActivity, new Implementable("callbackSetSdkVersion") {
                @Override
                public void implement() {
                    if (mOnAdListener != null) {
                    }
                }
            });
        }
    }

    public synchronized void callbackToLoad(final String platformName, final String posId) {
        if (mOnAdListener != null) {
            UiUtils.runOnUiThread(mActivity == null ? mContext : mActivity, new Implementable("callbackToLoad") {
                @Override
                public void implement() {
                    if (mOnAdListener != null) {
                        mOnAdListener.toLoad(posId);
                    }
                }
            });
        }
        if (mOnAdEventListener != null) {
            mOnAdEventListener.toLoad(platformName, posId);
        }
    }

    // The CSJ adapters' names for the callbacks above; the no-argument forms are for the CSJ source and mPosId.
    public void callbackToFail(String platformName, String posId, String errorMsg) {
        callbackOnLoadFail(platformName, posId, errorMsg);
    }

    /**
     * Success carries mAdType as its ext value, which stays null until setAdType is called.
     */
    public void callbackToLoadAd(String platformName, String posId) {
        callbackOnLoadSuccess(platformName, posId, mAdType);
    }

    public void callbackToClicked(String platformName, String posId) {
        callbackOnAdClicked(platformName, posId);
    }

    public void callbackToShow(String platformName, String posId) {
        callbackOnAdShowed(platformName, posId);
    }

    /**
     * Render success is only logged, and no listener is told.
     */
    public void callbackToRenderSuccess(String platformName, String posId) {
        LOG.d(TAG, "render success: " + platformName + ", posId=" + posId);
    }

    /**
     * A render failure reaches listeners as onAdNoShow, with the error message as the reason.
     */
    public void callbackToRenderFail(String platformName, String posId, String errorMsg) {
        callbackOnAdNoShow(platformName, posId, errorMsg);
    }

    public void callbackToClose(String platformName, String posId) {
        callbackOnClosed(platformName, posId);
    }

    /**
     * Video completion is only logged.
     */
    public void callbackToComplete(String platformName, String posId) {
        LOG.d(TAG, "video complete: " + platformName + ", posId=" + posId);
    }

    /**
     * Uses mPosId, so setSlotId must be called first or the listeners receive a null posId.
     */
    public void callbackToShow() {
        callbackToShow(SourceEnum.CSJ.toString(), mPosId);
    }

    public void callbackToClick() {
        callbackToClicked(SourceEnum.CSJ.toString(), mPosId);
    }

    public void callbackToClose() {
        callbackToClose(SourceEnum.CSJ.toString(), mPosId);
    }

    public void callbackToLoadOK() {
        callbackToLoadAd(SourceEnum.CSJ.toString(), mPosId);
    }

    /**
     * Same as passing a null message, so the error text has no colon part.
     */
    public void callbackWithError(int code) {
        callbackWithError(code, null);
    }

    /**
     * Builds the exception text from the code and the optional message. Code 3 with "timeout"
     * gives "error 3: timeout", and code 3 with null gives "error 3".
     */
    public void callbackWithError(int code, String message) {
        callbackOnError(SourceEnum.CSJ.toString(), mPosId, new Exception("error " + code + (message == null ? "" : ": " + message)));
    }

    /**
     * Created on first use and reused afterwards; creation is not synchronized.
     */
    public SourceChecker getSourceChecker() {
        if (sourceChecker == null) sourceChecker = new SourceChecker();
        return sourceChecker;
    }

    public void setAdTimeOut(int adTimeOut) {
        LOG.d(TAG, "set adTimeOut value = " + adTimeOut);
        this.adTimeOut = adTimeOut;
    }

    public void setAdType(String adType) {
        this.mAdType = adType;
    }

    public void setOnAdEventListener(OnAdEventListener onAdEventListener) {
        mOnAdEventListener = onAdEventListener;
    }

    public void setOnAdListener(OnAdListener onAdListener) {
        this.mOnAdListener = onAdListener;
    }

    /**
     * Sets the posId used by every no-argument callback and by update.
     */
    public void setSlotId(String slotId) {
        this.mPosId = slotId;
    }

    /**
     * Passes the context, the current mPosId and the given source to SourceChecker.
     */
    public void update(String source) {
        getSourceChecker().update(mContext, mPosId, source);
    }
}
