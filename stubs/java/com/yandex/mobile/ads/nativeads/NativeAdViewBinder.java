// Stand-in for the Yandex Mobile Ads SDK (not served by a registry): only the members this project calls.
package com.yandex.mobile.ads.nativeads;

import android.widget.ImageView;
import android.widget.TextView;

/** Names the views of a native ad layout; only the domain view is read back. */
public final class NativeAdViewBinder {
    private final TextView domainView;

    private NativeAdViewBinder(TextView domainView) {
        this.domainView = domainView;
    }

    public TextView getDomainView() {
        return domainView;
    }

    public static final class Builder {
        private TextView domainView;

        public Builder(NativeAdView nativeAdView) {
        }

        public Builder setAgeView(TextView view) {
            return this;
        }

        public Builder setBodyView(TextView view) {
            return this;
        }

        public Builder setFeedbackView(ImageView view) {
            return this;
        }

        public Builder setIconView(ImageView view) {
            return this;
        }

        public Builder setMediaView(MediaView view) {
            return this;
        }

        public Builder setDomainView(TextView view) {
            domainView = view;
            return this;
        }

        public Builder setSponsoredView(TextView view) {
            return this;
        }

        public Builder setTitleView(TextView view) {
            return this;
        }

        public Builder setCallToActionView(TextView view) {
            return this;
        }

        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(domainView);
        }
    }
}
