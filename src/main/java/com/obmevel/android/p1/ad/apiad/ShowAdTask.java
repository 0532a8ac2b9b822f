/*
 * Renders one loaded ad item on the UI thread and reports its tracking events. The layout chosen
 * in load decides the path. The splash layout launches SplashActivity and returns; the gallery
 * layout is filled by buildBannerNative; any other layout is filled here as a list-feed card with
 * a rounded cover image. For the in-container paths the task then fires the available and beacon
 * URLs, tags convertView and the container, calls show, fires the visible URL and attaches the
 * touch and click listeners.
 */
package com.obmevel.android.p1.ad.apiad;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.android.p1.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.obmevel.android.p1.ad.apiad.model.ApiResponse;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

import com.bumptech.glide.load.MultiTransformation;

    public class ShowAdTask extends Implementable {
        
        /**
         * Gives access to the owning ad and to the posId of the request.
         */
        public final AdLoadListener listener;
        public final ApiResponse.AdItem item;

        public ShowAdTask(AdLoadListener listener, String tag, ApiResponse.AdItem item) {
            super(tag);
            this.listener = listener;
            this.item = item;
        }

        @Override
        public void implement() {
            try {

                // A fresh view is inflated on every run, replacing any earlier one. It has no
                // parent until show attaches it.
                listener.ad.convertView = LayoutInflater.from(listener.ad.mContext).inflate(listener.ad.layoutId, null, false);
                if (listener.ad.layoutId == R.layout.api_ad_splash) {
                    try {

                        // If the load already timed out, startSplashNative opens nothing, yet the
                        // events below are still reported.
                        listener.ad.startSplashNative(item.getNewsTitle(),
                                item.getName(),
                                item.getClickStyle().getValue(),
                                item.getAuthorName(),
                                item.getCoverUrl(),
                                item.getH5Url(),
                                listener.posId);

                        if (item.getEvent() != null) {
                            // report the available event
                            listener.ad.apiLoadAd.doGet(item.getEvent().getAvailable());
                        }
                        // report the beacons
                        if(item.getBeacons() != null && item.getBeacons().size() > 0){
                            for(ApiResponse.Beacon beacon:item.getBeacons()){
                                listener.ad.apiLoadAd.doGet(beacon.getOnEvent());
                            }
                        }

                        // The impression is reported here directly, with no visibility params,
                        // because the splash path never calls show.
                        listener.ad.callbackOnAdShowed(item.getSourceType(), listener.posId, null);

                        if (item.getEvent() != null) {
                            // report the visible event
                            listener.ad.apiLoadAd.doGet(item.getEvent().getVisible());
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        // A failure in the splash path is reported as no-show; load success was
                        // already reported by AdLoadListener.
                        listener.ad.callbackOnAdNoShow(item.getSourceType(), listener.posId, e.getLocalizedMessage());
                        return;
                    }
                    return;
                }
                //Banner广告
                if (listener.ad.layoutId == R.layout.api_ad_gallery_item) {
                    listener.ad.buildBannerNative(item.getNewsTitle(),
                            item.getName(),
                            item.getClickStyle().getValue(),
                            item.getCoverUrl());
                    
                } else {
                    // The list path needs mContainer to be set. A null container throws here and
                    // ends in the load-fail callback below.
                    LOG.i("load", "mContainer hash：" + listener.ad.mContainer.hashCode());
                    TextView adDesc = listener.ad.convertView.findViewById(R.id.tv_listitem_ad_desc);
                    View iconView = listener.ad.convertView.findViewById(R.id.iv_listitem_icon);
                    iconView.setVisibility(View.GONE);

                    ImageView ivDislike = listener.ad.convertView.findViewById(R.id.iv_listitem_dislike);
                    TextView tvTitle = listener.ad.convertView.findViewById(R.id.tv_listitem_ad_title);
                    TextView tvCreateBtn = listener.ad.convertView.findViewById(R.id.tt_creative_btn);
                    ImageView ivVideo = listener.ad.convertView.findViewById(R.id.iv_listitem_video);

                    adDesc.setText(item.getNewsTitle());
                    tvTitle.setText(item.getName());
                    tvCreateBtn.setText(item.getClickStyle().getValue());

                    LOG.i("load", "1getCoverUrl():" + item.getCoverUrl());
                    // The cover is center-cropped, then rounded with a 10dp radius converted to
                    // pixels, and a loading placeholder is shown until it arrives.
                    Glide.with(listener.ad.mContext).load(item.getCoverUrl())
                            .placeholder(R.drawable.ad_loading_bg)
                            .transform(new MultiTransformation<>(
                                    new CenterCrop(),
                                    new RoundedCorners(UiUtils.dp2px(listener.ad.mContext, 10.0))))
                            .listener(new ImageLoadListener(this))
                            .into(ivVideo);
                    // The dislike icon is hidden but still wired to close the ad.
                    ivDislike.setVisibility(View.GONE);
                    ivDislike.setOnClickListener(new CloseClickListener(this));
                }
                if (item.getEvent() != null) {
                    // report the available event
                    listener.ad.apiLoadAd.doGet(item.getEvent().getAvailable());
                }
                // report the beacons
                if(item.getBeacons() != null && item.getBeacons().size() > 0){
                    for(ApiResponse.Beacon beacon:item.getBeacons()){
                        listener.ad.apiLoadAd.doGet(beacon.getOnEvent());
                    }
                }

                // The source type tag is read back by show's delayed impression report.
                listener.ad.convertView.setTag(item.getSourceType());
                listener.ad.show();
                // The landing URL is stored on the container because AdClickListener, registered
                // on the container, reads the clicked view's tag.
                listener.ad.mContainer.setTag(item.getH5Url());

                if (item.getEvent() != null) {
                    // report the visible event
                    listener.ad.apiLoadAd.doGet(item.getEvent().getVisible());
                }
                // Records the press position that AdClickListener later sends with the click.
                listener.ad.convertView.setOnTouchListener(new TouchPositionListener(this));
                listener.ad.mContainer.setOnClickListener(new AdClickListener(this));
            } catch (Exception e) {
                LOG.i("load", "err" + e);
                //ad load failed
                listener.ad.callbackOnLoadFail(SourceEnum.API_AD.toString(), listener.posId, "noAd");
                e.fillInStackTrace();
            }
        }
    }
