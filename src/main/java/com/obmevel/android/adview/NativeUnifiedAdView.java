/*
 * Builds a native ad layout in code inside a NativeAdContainer. A header row holds a 48 dp logo, a
 * one-line title, a description of up to two lines and an end-side call-to-action button; below it
 * a media area stacks a MediaView and a poster image. All three constructors call init, so the
 * child views exist as soon as the view is constructed, and the getters hand them to callers that
 * fill them and decide what to show. The header's relative rules rely on the fixed ids set on the
 * logo, the download button and the title, and both buttons start hidden.
 */
package com.obmevel.android.adview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevel.android.p1.ad.common.UiUtils;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class NativeUnifiedAdView extends NativeAdContainer {

    /**
     * The RelativeLayout rules below find sibling views by these ids, so the logo, the download
     * button and the title must keep them.
     */
    private static final int IMAGE_LOGO_ID = 100000;
    private static final int BTN_DOWNLOAD_ID = 100001;
    private static final int TEXT_TITLE_ID = 100002;

    private ImageView imgLogo;
    private ImageView imgPoster;
    private Button btnCta;
    private Button btnDownload;
    private TextView textTitle;
    private TextView textDesc;
    private MediaView gdtMediaView;

    public NativeUnifiedAdView(Context context) {
        super(context);
        init(context);
    }

    public NativeUnifiedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NativeUnifiedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Button getBtnCta() {
        return btnCta;
    }

    public Button getBtnDownload() {
        return btnDownload;
    }

    public MediaView getGdtMediaView() {
        return gdtMediaView;
    }

    public ImageView getImgLogo() {
        return imgLogo;
    }

    public ImageView getImgPoster() {
        return imgPoster;
    }

    public TextView getTextDesc() {
        return textDesc;
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    public void init(Context context) {
        // 创建根布局
        LinearLayout rootLayout = new LinearLayout(context);
        // The root stacks the header above the media area vertically and takes the full width of
        // this container.
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // 创建顶部布局
        RelativeLayout topLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams topParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        topLayout.setLayoutParams(topParams);

        // 创建ImageView（logo）
        imgLogo = new ImageView(context);
        imgLogo.setId(IMAGE_LOGO_ID);
        // The logo is a 48 by 48 dp square pinned to the top start corner, and the title,
        // description and download button all anchor to it.
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                UiUtils.dp2px(context, 48),
                UiUtils.dp2px(context, 48)
        );
        logoParams.setMarginEnd(UiUtils.dp2px(context, 10));
        logoParams.bottomMargin = UiUtils.dp2px(context, 1);
        logoParams.topMargin = UiUtils.dp2px(context, 10);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgLogo.setLayoutParams(logoParams);
        topLayout.addView(imgLogo);

        // 创建主要CTA按钮
        btnDownload = new Button(context);
        btnDownload.setId(BTN_DOWNLOAD_ID);
        // The download button is a 55 dp square at the end edge, top-aligned with the logo.
        RelativeLayout.LayoutParams downloadParams = new RelativeLayout.LayoutParams(
                UiUtils.dp2px(context, 55),
                UiUtils.dp2px(context, 55)
        );
        downloadParams.setMarginEnd(UiUtils.dp2px(context, 10));
        downloadParams.bottomMargin = UiUtils.dp2px(context, 10);
        downloadParams.topMargin = UiUtils.dp2px(context, 10);
        downloadParams.addRule(RelativeLayout.ALIGN_TOP, IMAGE_LOGO_ID);
        downloadParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        btnDownload.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        btnDownload.setLayoutParams(downloadParams);
        btnDownload.setTextColor(Color.WHITE);
        // Stays hidden until a caller makes it visible through getBtnDownload.
        btnDownload.setVisibility(View.GONE);
        topLayout.addView(btnDownload);

        // 创建补充CTA按钮
        btnCta = new Button(context);
        btnCta.setVisibility(View.GONE);
        // btnCta reuses the same LayoutParams object as btnDownload, so both sit in the same spot
        // and any later change to those params moves both buttons.
        btnCta.setLayoutParams(downloadParams);
        topLayout.addView(btnCta);

        // 创建标题TextView
        textTitle = new TextView(context);
        textTitle.setId(TEXT_TITLE_ID);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.setMarginStart(UiUtils.dp2px(context, 6));
        titleParams.addRule(RelativeLayout.ALIGN_TOP, IMAGE_LOGO_ID);
        titleParams.addRule(RelativeLayout.END_OF, IMAGE_LOGO_ID);
        // The title sits between the logo and the download button on a single line, so a long
        // title is cut with an ellipsis instead of running under the button.
        titleParams.addRule(RelativeLayout.START_OF, BTN_DOWNLOAD_ID);
        titleParams.topMargin = UiUtils.dp2px(context, 3);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textTitle.setSingleLine(true);
        textTitle.setEllipsize(TextUtils.TruncateAt.END);
        textTitle.setLayoutParams(titleParams);
        topLayout.addView(textTitle);

        // 创建描述TextView
        textDesc = new TextView(context);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        descParams.setMarginStart(UiUtils.dp2px(context, 6));
        descParams.setMarginEnd(UiUtils.dp2px(context, 6));
        // The description runs from below the title down to the logo's bottom edge, between the
        // same two anchors, capped at two lines with an ellipsis.
        descParams.addRule(RelativeLayout.ALIGN_BOTTOM, IMAGE_LOGO_ID);
        descParams.addRule(RelativeLayout.BELOW, TEXT_TITLE_ID);
        descParams.addRule(RelativeLayout.START_OF, BTN_DOWNLOAD_ID);
        descParams.addRule(RelativeLayout.END_OF, IMAGE_LOGO_ID);
        textDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textDesc.setMaxLines(2);
        textDesc.setEllipsize(TextUtils.TruncateAt.END);
        textDesc.setLayoutParams(descParams);
        topLayout.addView(textDesc);

        // 创建媒体容器
        FrameLayout mediaContainer = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // The media area starts 18 dp below the header and is centred horizontally.
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerParams.topMargin = UiUtils.dp2px(context, 18);
        mediaContainer.setLayoutParams(containerParams);

        // 添加广点通媒体视图
        gdtMediaView = new MediaView(context);
        // The poster is added after the media view, so the FrameLayout draws it on top of the
        // media view.
        mediaContainer.addView(gdtMediaView);

        // 创建海报ImageView
        imgPoster = new ImageView(context);
        // FIT_XY stretches the poster to fill the view's bounds without keeping its aspect ratio.
        imgPoster.setScaleType(ImageView.ScaleType.FIT_XY);
        mediaContainer.addView(imgPoster);

        // 组装完整布局
        rootLayout.addView(topLayout);
        rootLayout.addView(mediaContainer);
        // The assembled tree becomes the child of this container; the getters expose its parts.
        addView(rootLayout);
    }
}
