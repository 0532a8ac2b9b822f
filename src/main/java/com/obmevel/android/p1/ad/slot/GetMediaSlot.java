/*
 * Fetches the media slot configuration for a media key and channel from the "adx/api/slots/v1"
 * path on the API hosts. buildParameter() gathers app and device fields into a MediaSlotReq JSON
 * body. request() sends that body through the inherited execute(), then decrypts the reply and
 * parses it into a MediaSlot stamped with the local fetch time. setMediaKey and setChannel must be
 * called before request(). With an empty key, request() returns null and sends nothing.
 */
package com.obmevel.android.p1.ad.slot;

import android.content.Context;

import com.alibaba.fastjson2.JSON;
import com.obmevel.android.p1.ad.common.CryptoKit;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.HTTPRequester;
import com.obmevel.android.p1.ad.common.Hosts;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.model.MediaSlotReq;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.obmevel.android.p1.common.utils.Prefs;
import com.obmevel.android.p1.common.utils.PropertyUtil;
import com.obmevel.android.p1.common.utils.SystemUtil;
import com.obmevel.android.p1.common.utils.SystemUtils;

public class GetMediaSlot extends HTTPRequester {
    private String mMediaKey = null;
    private String mChannel = null;

    public GetMediaSlot(Context context) {
        super(context, GetMediaSlot.class.getSimpleName());
        this.setRequestPath("adx/api/slots/v1");
        this.setTargetHosts(Hosts.APIS);
    }

    /**
     * String concatenation with "" turns a null field into the text "null". Flags such as dev and
     * pw are sent as "1" or "0".
     */
    private String buildParameter() {
        MediaSlotReq req = new MediaSlotReq();
        req.appkey     = mMediaKey;
        req.channel    = mChannel;
        req.dev_oaid   = Prefs.getDeviceUuid(mContext);
        req.app_bundle = mContext.getPackageName();
        req.app_vc     = ""+ SystemUtils.getVersionCode(mContext);
        req.dev_brand  = ""+SystemUtil.getBrand();
        req.dev_model  = ""+SystemUtil.getModel();
        req.bid        = SystemUtil.getBuildId();
        req.dev        = String.valueOf(SystemUtil.isDeveloperMode(mContext) ? 1 : 0);
        req.bt         = SystemUtil.getBuildType();
        req.tm         = String.valueOf(SystemUtil.isTestModel());
        req.pw        = String.valueOf(PropertyUtil.isProDebug() ? 1 : 0);
        return GSONUtils.toJson(req);
    }

    private MediaSlot getResponseData() throws Exception {
        // The raw response is decrypted with a fixed key before fastjson parses it. Failures from
        // either step propagate to the caller of request().
        MediaSlot slot = JSON.parseObject(CryptoKit.decrypt(getResponseDataOri(), "YOUR_SLOT_DECRYPT_KEY"), MediaSlot.class);
        // Stamped on arrival, so SlotManager counts the expires seconds from the fetch time on
        // this device.
        slot.produce_time = System.currentTimeMillis();
        // These are the same two setup calls that SlotManager makes on every slot it parses from
        // storage or assets.
        slot.setSlotList();
        slot.setSourceList();
        return slot;
    }

    public void setMediaKey(String mediaKey) {
        mMediaKey = mediaKey;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public MediaSlot request() throws Exception {
        // A null or empty media key yields null without a network call, and SlotManager then keeps
        // whatever it has already stored.
        if (!ObjUtils.empty(mMediaKey)) {
            String parameter = buildParameter();
            LOG.i(TAG, "result== get media slot: parameter=" + parameter);
            this.setRequestBody(parameter);
            // execute() has to run first, because getResponseData() parses the response this call
            // leaves behind.
            execute();
            return this.getResponseData();
        }
        return null;
    }
}
