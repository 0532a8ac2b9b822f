/*
 * Keeps process-wide Yandex SDK state in static fields. init() starts MobileAds initialization
 * only when mSupport is true and the app ID is not empty. isInited() turns true only after the
 * SDK's completion callback runs.
 */
package com.obmevel.android.p1.ad.yandex;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;

/**
 * Yandex SDK初始化封装
 */
public class YandexInit {

	private static final String TAG = "YandexInit";

	private static volatile boolean mSupport;
	/**
	 * Volatile because it is written on the SDK's callback thread and read from any caller.
	 */
	private static volatile boolean mInited = false;

	/**
	 * appId is only logged here; MobileAds.initialize receives just the context. mInited is set in
	 * the callback, so a second call before completion starts initialize again.
	 */
	private static synchronized void doInit(Context context, String appId) {
		LOG.d(TAG, "init YandexInit appId=" + appId);
		if (!mInited) {
			MobileAds.initialize(context, new InitializationListener() {
				@Override
				public void onInitializationCompleted() {
					mInited = true;
					LOG.d(TAG, "Yandex SDK initialized");
				}
			});
		}
	}

	/**
	 * 需要确认支持Yandex广告后, 调用此方法
	 */
	public static void init(Context context, String appId) {
		if (mSupport) {
			if (!ObjUtils.empty(appId)) {
				doInit(context, appId);
			} else {
				LOG.i(TAG, "init Yandex ad failed: empty app ID");
			}
		} else {
			LOG.i(TAG, "Yandex ad not supported");
		}
	}

	public static boolean isInited() {
		return mInited;
	}

	public static boolean support() {
		return mSupport;
	}
}
