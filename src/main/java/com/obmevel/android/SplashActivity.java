/*
 * Shows a full-screen ad page built from intent extras and reports its click and close events to
 * SplashEventManager. The extras supply the title, name, button text, author, icon URL, landing
 * URL and slot id; a tap on the container opens the landing URL in a Custom Tab. onCreate sets the
 * window flags, inflates the layout, fills the views, then wires the listeners. The closeReported
 * flag is shared by the close button, the back key and onDestroy, so a close already reported by a
 * user action is not sent a second time when the activity is destroyed.
 */
package com.obmevel.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.soldarel.android.p1.R;
import com.bumptech.glide.Glide;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.ad.stub.SplashEventManager;
import com.obmevel.android.p1.common.log.LOG;

import java.util.HashMap;

/**
 * 开屏广告界面
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "ASplashActivity";
    private String h5Url;
    private String posId;
    /**
     * Set by the close button and the back key just before finish; onDestroy reads it to skip a
     * duplicate close report.
     */
    private boolean closeReported;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LOG.i(TAG, "onConfigurationChanged" + newConfig.toString());
    }

    /**
     * 设置沉浸式混合模式
     */
    private void setupImmersiveUI() {
        // The flags are OR-ed together: IMMERSIVE_STICKY with HIDE_NAVIGATION keeps the navigation
        // bar hidden until the user swipes from the edge, and LIGHT_STATUS_BAR draws dark icons
        // over the transparent status bar set below.
        View decorView = getWindow().getDecorView();
        // 沉浸式 + 混合模式
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 内容不伸缩
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 布局到全屏
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // 状态栏深色图标
        );
        // 设置透明状态栏
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 进入混合模式
        setupImmersiveUI();
        // Must run before initAdData and setupClickListeners, because both look up views from this
        // layout and findViewById would return null without it.
        setContentView(R.layout.activity_adx_splash2);
        // 初始化广告数据
        initAdData();
        // 初始化点击事件
        setupClickListeners();
    }

    /**
     * 初始化广告数据
     */
    private void initAdData() {
        Intent intent = getIntent();
        String titleText = intent.getStringExtra("title");
        String nameText = intent.getStringExtra("name");
        String btnText = intent.getStringExtra("btnText");
        String authorText = intent.getStringExtra("authorText");
        String iconUrl = intent.getStringExtra("iconUrl");
        // Kept as fields because the click handler and the close reporting read them later; either
        // is null when its extra is absent.
        h5Url = intent.getStringExtra("H5Url");
        posId = intent.getStringExtra("posId");

        // 获取视图
        TextView titleTextView = findViewById(R.id.ad_title_text);
        TextView btnTextView = findViewById(R.id.ad_gallery_more);
        TextView nameTextView = findViewById(R.id.ad_name_text);
        TextView authorTextView = findViewById(R.id.ad_author_name_text);
        ImageView iconImageView = findViewById(R.id.ad_gallery_icon);

        // A missing extra becomes empty text, except the button, which falls back to a default
        // label.
        titleTextView.setText(titleText == null ? "" : titleText);
        btnTextView.setText(btnText == null ? "了解更多" : btnText);
        nameTextView.setText(nameText == null ? "" : nameText);
        authorTextView.setText(authorText == null ? "" : authorText);

        // The icon loads only for a non-empty URL; otherwise the image view keeps whatever the
        // layout gives it.
        if (iconUrl != null && !iconUrl.isEmpty()) {
            Glide.with(this)
                    .load(iconUrl)
                    .into(iconImageView);
        }
    }

    /**
     * 初始化点击事件
     */
    private void setupClickListeners() {
        // The flag is set before finish so that onDestroy, which runs afterwards, does not report
        // the close again.
        findViewById(R.id.ad_gallery_close).setOnClickListener(v -> {
            SplashEventManager.getInstance().onSplashCLose(SourceEnum.API_AD.toString(), posId);
            closeReported = true;
            finish();
        });
        findViewById(R.id.ad_gallery_container).setOnClickListener(v -> handleContainerClick(v));
    }

    /**
     * 处理容器点击事件
     */
    private void handleContainerClick(View view) {
        // With no landing URL a tap does nothing: it reports no click and opens no page.
        if (h5Url == null || h5Url.isEmpty()) {
            return;
        }
        HashMap<String, String> clickExtra = new HashMap<>();
        // The click is reported before the launch, so it is counted even when opening the page
        // fails; the extra map is always empty.
        SplashEventManager.getInstance().onSplashCLick(SourceEnum.API_AD.toString(), posId, clickExtra);

        try {
            // Any exception from parsing or launching the URL is swallowed and the activity stays
            // open.
            new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(h5Url));
        } catch (Exception e) {
            // 忽略异常
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports a close only when a slot id is known and no user action has reported one, for
        // example when the activity is destroyed without the close button or back key.
        if (posId != null && !closeReported) {
            SplashEventManager.getInstance().onSplashCLose(SourceEnum.API_AD.toString(), posId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back handling does not also run;
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SplashEventManager.getInstance().onSplashCLose(SourceEnum.API_AD.toString(), posId);
            closeReported = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
