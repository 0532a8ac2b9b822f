/*
 * Sets up ad networks from a slot configuration and hands out ad objects tied to it. init
 * registers a media manager and a slot manager in the shared ResourceManager, loads the slot
 * config from a local asset, and starts the SDK of each ad source the config lists. Each getter
 * builds a stub, attaches the current media slot found through those two managers, and copies the
 * new-user-protect flag; getters throw when no slot is found, so init has to run first. The
 * native-express getters also pass on any ad attribute set since the last getInstance call.
 */
package com.obmevel.android.p1;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.IAdxApi;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.LoadSplashAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.adswebview.AdsInit;
import com.obmevel.android.p1.ad.apiad.ApiAdInit;
import com.obmevel.android.p1.ad.applovin.AppLovinInit;
import com.obmevel.android.p1.ad.applovin.AppLovinOpenManager;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.facebook.FaceBookInit;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gmd.AdAttribute;
import com.obmevel.android.p1.ad.gmd.GmaInit;
import com.obmevel.android.p1.ad.google.GoogleInit;
import com.obmevel.android.p1.ad.media.MediaManager;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.model.Source;
import com.obmevel.android.p1.ad.pangle.PangleInit;
import com.obmevel.android.p1.ad.slot.SlotManager;
import com.obmevel.android.p1.ad.stub.BannerAdStub;
import com.obmevel.android.p1.ad.stub.FullScreenVideoAdStub;
import com.obmevel.android.p1.ad.stub.InterstitialAdStub;
import com.obmevel.android.p1.ad.stub.NativeExpressAdStub;
import com.obmevel.android.p1.ad.stub.NativeUnifiedAdStub;
import com.obmevel.android.p1.ad.stub.RewardVideoAdStub;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.ad.stub.SplashAdStub;
import com.obmevel.android.p1.ad.yandex.YandexInit;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;

public class AdxApiImpl implements IAdxApi {

    /**
     * Created lazily by getInstance; getObject in PluginMain builds separate instances that do not
     * touch this one.
     */
    private static AdxApiImpl INSTANCE;
    private static final String TAG = "AdxApiImpl";
    /**
     * Copied into each stub when it is created, so a later change leaves stubs already handed out
     * as they were.
     */
    private boolean isNewUserProtect = false;
    private boolean useCache = true;
    /**
     * Becomes true only after a slot was found and the ad sources were started; it never goes back
     * to false.
     */
    private boolean isInitialSuccess = false;
    /**
     * Given only to native-express stubs, and reset to null on every getInstance call.
     */
    private AdAttribute adAttribute;

    @Override
    public NativeExpressAd getNativeExpressAd(Activity activity) throws Exception {
        NativeExpressAdStub adStub = new NativeExpressAdStub(activity);
        MediaSlot mediaSlot = currentMediaSlot(activity);
        adStub.setMediaSlot(mediaSlot);
        adStub.setNewUserProtect(isNewUserProtect);
        if (adAttribute != null) {
            adStub.setAdAttribute(adAttribute);
        }
        return adStub;
    }

    @Override
    public NativeUnifiedAdStub getNativeUnifiedAdStub(Activity activity) throws Exception {
        NativeUnifiedAdStub adStub = new NativeUnifiedAdStub(activity);
        MediaSlot mediaSlot = currentMediaSlot(activity);
        adStub.setMediaSlot(mediaSlot);
        adStub.setNewUserProtect(isNewUserProtect);
        return adStub;
    }

    @Override
    public void init(Context context, String mediaKey, String channel) {
        // Derives the asset name from the channel, e.g. channel "cn" gives
        // "cn_game_ad_config.json"; new-user-protect is off and test mode follows the logger's
        // setting.
        init(context, mediaKey, channel, channel + "_game_ad_config.json", false, LOG.isTestModel());
    }

    @Override
    public void init(Context context, String mediaKey, String channel, String fileName, boolean isNUP, boolean isTest) {
        ApiAdInit.init(context, channel, mediaKey);
        this.isNewUserProtect = isNUP;
        // Logging is switched on only in test mode, which overrides any earlier setLogEnable call.
        initEnv(isTest);
        LOG.i(TAG, "init: mediaKey=" + mediaKey + ", channel=" + channel + ", assets=" + fileName + ", NUP = " + isNUP);
        AppLovinOpenManager.getInstance().init(context);
        // Both managers must be registered before loadMediaSlot, which fetches SlotManager from
        // ResourceManager; MediaManager keeps the key and channel that currentMediaSlot reads back
        // later.
        ResourceManager.getInstance().add(new MediaManager(mediaKey, channel));
        ResourceManager.getInstance().add(new SlotManager());
        MediaSlot mediaSlot = loadMediaSlot(context, mediaKey, channel, fileName);
        // Without a slot no ad SDK is started and isInitialSuccess stays false, but the two
        // managers stay registered.
        if (mediaSlot != null) {
            initAdSources(context, mediaSlot);
            isInitialSuccess = true;
        } else {
            LOG.w(TAG, "media slot not prepared ...");
        }
    }

    @Override
    public NativeUnifiedAdStub getNativeUnifiedAdStub(Context context) throws Exception {
        NativeUnifiedAdStub adStub = new NativeUnifiedAdStub(context);
        MediaSlot mediaSlot = currentMediaSlot(context);
        adStub.setMediaSlot(mediaSlot);
        adStub.setNewUserProtect(isNewUserProtect);
        return adStub;
    }

    @Override
    public NativeExpressAd getNativeExpressAd(Context context) throws Exception {
        NativeExpressAdStub adStub = new NativeExpressAdStub(context);
        MediaSlot mediaSlot = currentMediaSlot(context);
        adStub.setMediaSlot(mediaSlot);
        adStub.setNewUserProtect(isNewUserProtect);
        if (adAttribute != null) {
            adStub.setAdAttribute(adAttribute);
        }
        return adStub;
    }

    private MediaSlot currentMediaSlot(Context context) throws Exception {
        // Both managers come from init; before init, get returns null and the lookup on the next
        // line throws a NullPointerException rather than the exception below.
        MediaManager mediaManager = (MediaManager) ResourceManager.getInstance().get(MediaManager.class);
        SlotManager slotManager = (SlotManager) ResourceManager.getInstance().get(SlotManager.class);
        MediaSlot mediaSlot = slotManager.getMediaSlot(context, mediaManager.getMediaKey(), mediaManager.getChannel());
        if (mediaSlot == null) {
            throw new Exception("media slot not found");
        }
        return mediaSlot;
    }

    /**
     * Creation is locked so only one instance is built, and each call clears adAttribute, so set
     * it after this call, e.g. getInstance().setAdAttribute(a).getNativeExpressAd(ctx).
     */
    public static AdxApiImpl getInstance() {
        synchronized (AdxApiImpl.class) {
            if (INSTANCE == null) {
                INSTANCE = new AdxApiImpl();
            }
        }
        INSTANCE.adAttribute = null;
        return INSTANCE;
    }

    public void setGaid(String gaId) {
        // Stored in a static field of ApiAdInit, so it is shared by every instance.
        ApiAdInit.mGaid = gaId;
    }

    public void setNewUserProtect(boolean newUserProtect) {
        isNewUserProtect = newUserProtect;
    }

    public void setLogEnable(boolean enable) {
        LOG.setEnabled(enable);
    }

    public boolean isUseCache() {
        return false;
    }

    /**
     * Each source is matched against the branches in order and starts the first matching network
     * with the source's app id; unknown codes are skipped and a null or empty list starts nothing.
     */
    private void initAdSources(Context context, MediaSlot mediaSlot) {
        if (!ObjUtils.empty(mediaSlot.getSourceList())) {
            for (Source source : mediaSlot.getSourceList()) {
                // GDT and GDT_UNIFIED sources share one GDT start-up.
                if (SourceEnum.GDT.codeEquals(source.getSource()) || SourceEnum.GDT_UNIFIED.codeEquals(source.getSource())) {
                    GdtInit.init(context, source.getAppid());
                } else if (SourceEnum.CSJ.codeEquals(source.getSource())) {
                    CsjInit.init(context, source.getAppid());
                } else if (SourceEnum.GMA.codeEquals(source.getSource())) {
                    GmaInit.init(context, source.getAppid());
                } else if (SourceEnum.GOOGLE.codeEquals(source.getSource())) {
                    GoogleInit.init(context, source.getAppid());
                } else if (SourceEnum.FACEBOOK.codeEquals(source.getSource())) {
                    FaceBookInit.init(context, source.getAppid());
                } else if (SourceEnum.PANGLE.codeEquals(source.getSource().toLowerCase())) {
                    PangleInit.init(context, source.getAppid());
                } else if (SourceEnum.APP_LOVIN.codeEquals(source.getSource().toLowerCase())) {
                    // AppLovin is started with a null app id, and the web-ads branch takes no
                    // arguments.
                    AppLovinInit.init(context, null);
                } else if (SourceEnum.YANDEX.codeEquals(source.getSource().toLowerCase())) {
                    YandexInit.init(context, source.getAppid());
                } else if (SourceEnum.ADS_WEB.codeEquals(source.getSource().toLowerCase())) {
                    AdsInit.init();
                }
            }
        }
    }

    private void initEnv(boolean isTest) {
        LOG.setEnabled(isTest);
        LOG.setTag("adx.plugin");
    }

    private MediaSlot loadMediaSlot(Context context, String mediaKey, String channel, String fileName) {
        SlotManager slotManager = (SlotManager) ResourceManager.getInstance().get(SlotManager.class);
        // With an empty file name nothing is loaded from assets, and the result depends only on
        // what SlotManager already holds.
        if (!ObjUtils.empty(fileName)) {
            slotManager.loadLocal(context, mediaKey, channel, fileName);
        }
        return slotManager.getMediaSlot(context, mediaKey, channel);
    }

    @Override
    public BannerAd getBannerAd(Activity activity) throws Exception {
        BannerAdStub adStub = new BannerAdStub(activity);
        MediaSlot mediaSlot = currentMediaSlot(activity);
        adStub.setMediaSlot(mediaSlot);
        adStub.setNewUserProtect(isNewUserProtect);
        return adStub;
    }

    @Override
    public FullScreenVideoAd getFullScreenVideoAd(Activity activity) throws Exception {
        FullScreenVideoAdStub adStub = new FullScreenVideoAdStub(activity);
        MediaSlot mediaSlot = currentMediaSlot(activity);
        adStub.setMediaSlot(mediaSlot);
        adStub.setNewUserProtect(isNewUserProtect);
        return adStub;
    }

    @Override
    public InterstitialAd getInterstitialAd(Activity activity) throws Exception {
        InterstitialAdStub adStub = new InterstitialAdStub(activity);
        MediaSlot mediaSlot = currentMediaSlot(activity);
        adStub.setMediaSlot(mediaSlot);
        adStub.setNewUserProtect(isNewUserProtect);
        return adStub;
    }

    @Override
    public RewardVideoAd getRewardVideoAd(Activity activity) throws Exception {
        RewardVideoAdStub adStub = new RewardVideoAdStub(activity);
        MediaSlot mediaSlot = currentMediaSlot(activity);
        adStub.setMediaSlot(mediaSlot);
        adStub.setNewUserProtect(isNewUserProtect);
        return adStub;
    }

    @Override
    public LoadSplashAd getSplashAd(Activity activity) throws Exception {
        SplashAdStub adStub = new SplashAdStub(activity);
        MediaSlot mediaSlot = currentMediaSlot(activity);
        adStub.setMediaSlot(mediaSlot);
        adStub.setNewUserProtect(isNewUserProtect);
        return adStub;
    }

    public boolean isInitialSuccess() {
        return isInitialSuccess;
    }

    /**
     * Returns this, so the call can be chained with a getter.
     */
    public AdxApiImpl setAdAttribute(AdAttribute adAttribute) {
        this.adAttribute = adAttribute;
        return this;
    }
}
