package com.game.fastfun

import android.app.Application
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.soldarel.android.p1.R as P1

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesCheckTest {
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_FastFun)

    private fun check(layout: Int, vararg ids: Pair<Int, Class<*>>): View {
        val v = LayoutInflater.from(ctx).inflate(layout, FrameLayout(ctx), false)
        for ((id, type) in ids) {
            val c = v.findViewById<View>(id)
            assertNotNull("${ctx.resources.getResourceEntryName(layout)}: ${ctx.resources.getResourceEntryName(id)}", c)
            assertTrue("${ctx.resources.getResourceEntryName(id)} is ${c.javaClass}", type.isInstance(c))
        }
        return v
    }

    private val title = arrayOf(R.id.line to ImageView::class.java, R.id.pic_btn_back to ImageView::class.java,
        R.id.pic_btn_history to ImageView::class.java, R.id.pic_btn_refresh to ImageView::class.java,
        R.id.settings_btn_back to ImageView::class.java, R.id.title to TextView::class.java, R.id.title_center to TextView::class.java)
    private val lists = arrayOf(R.id.action_bar to RelativeLayout::class.java, R.id.customLoading to ContentLoadingProgressBar::class.java,
        R.id.data_error_layout_id to ConstraintLayout::class.java, R.id.data_list to RecyclerView::class.java,
        R.id.net_error_layout_id to ConstraintLayout::class.java, R.id.refresh_layout to SmartRefreshLayout::class.java,
        R.id.data_error_img to ImageView::class.java, R.id.data_error_text to TextView::class.java, R.id.set_data_btn to Button::class.java,
        R.id.net_error_img to ImageView::class.java, R.id.net_error_text to TextView::class.java, R.id.set_net_btn to Button::class.java)
    private val row = arrayOf(R.id.hot_img to ImageView::class.java, R.id.hot_title to TextView::class.java,
        R.id.hot_content to TextView::class.java, R.id.hot_player to TextView::class.java, R.id.play to TextView::class.java)

    @Test
    fun layouts() {
        val main = check(R.layout.activity_main, R.id.fragment_container to FrameLayout::class.java, R.id.nav_view to BottomNavigationView::class.java)
        assertTrue(main is ConstraintLayout)
        val menu = main.findViewById<BottomNavigationView>(R.id.nav_view).menu
        assertEquals(listOf(R.id.navigation_home, R.id.navigation_category, R.id.navigation_discovery, R.id.navigation_settings),
            (0 until menu.size()).map { menu.getItem(it).itemId })
        assertTrue(check(R.layout.activity_container, R.id.fragment_container to FrameLayout::class.java) is RelativeLayout)
        assertTrue(check(R.layout.activity_splash) is ConstraintLayout)
        assertTrue(check(R.layout.activity_action_bar, *title) is RelativeLayout)
        for (l in listOf(R.layout.fragment_ai_tools, R.layout.fragment_hot)) assertTrue(check(l, *lists, *title) is RelativeLayout)
        assertTrue(check(R.layout.fragment_cat, *lists, R.id.cat_list to RecyclerView::class.java, R.id.cat_list_title to TextView::class.java,
            R.id.sub_customLoading to ContentLoadingProgressBar::class.java, R.id.toggleContainer to ConstraintLayout::class.java,
            R.id.toggle_switch to com.game.fastfun.views.ToggleSwitch::class.java) is RelativeLayout)
        assertTrue(check(R.layout.fragment_history, R.id.action_bar to RelativeLayout::class.java, R.id.recycler_view to RecyclerView::class.java) is LinearLayout)
        assertTrue(check(R.layout.fragment_about, R.id.action_bar to RelativeLayout::class.java, R.id.about_app_version to TextView::class.java,
            R.id.about_main_text to TextView::class.java, R.id.about_sub_text to TextView::class.java, R.id.icon_img to ImageView::class.java,
            R.id.update_first_item to TextView::class.java, R.id.update_item to RelativeLayout::class.java,
            R.id.updateLoading to ContentLoadingProgressBar::class.java, R.id.update_second_item to TextView::class.java,
            R.id.update_third_item to TextView::class.java) is RelativeLayout)
        check(R.layout.fragment_settings, R.id.action_bar to RelativeLayout::class.java, R.id.pro_setting_item to View::class.java,
            R.id.pri_setting_item to View::class.java, R.id.about_setting_item to View::class.java, R.id.ad_container to FrameLayout::class.java)
        assertTrue(check(R.layout.fragment_user_pro, R.id.action_bar to RelativeLayout::class.java, R.id.webview to WebView::class.java,
            R.id.net_error_layout_id to ConstraintLayout::class.java, R.id.set_net_btn to Button::class.java,
            R.id.customLoading to ContentLoadingProgressBar::class.java) is ViewGroup)
        check(R.layout.dialog_layout, R.id.dialog_content_id to TextView::class.java, R.id.dialog_cancel to TextView::class.java, R.id.dialog_ok to TextView::class.java)
        check(R.layout.banner_item, R.id.banner to com.youth.banner.Banner::class.java)
        check(R.layout.category_item, R.id.cat_text to TextView::class.java, R.id.grid_data_list to RecyclerView::class.java,
            R.id.ic_label to ImageView::class.java, R.id.label_view to View::class.java, R.id.ic_more to ImageView::class.java, R.id.text_more to TextView::class.java)
        for (l in listOf(R.layout.category_img_item, R.layout.category_img_item_background))
            check(l, R.id.game_img to ImageView::class.java, R.id.game_player to TextView::class.java, R.id.btn_game_play to View::class.java,
                R.id.game_bg_round to ViewGroup::class.java, R.id.game_title to TextView::class.java)
        for (l in listOf(R.layout.detail_more_item, R.layout.item_cat, R.layout.item_history)) check(l, *row, R.id.game_bg_round to RelativeLayout::class.java)
        for (l in listOf(R.layout.hot_item_list, R.layout.hot_img_top_charts_item1, R.layout.hot_img_top_charts_item2, R.layout.hot_img_top_charts_item3))
            check(l, *row, R.id.hot_num to TextView::class.java)
        check(R.layout.detail_item, R.id.detail_img to ImageView::class.java, R.id.detail_title to TextView::class.java,
            R.id.detail_content to TextView::class.java, R.id.detail_player to TextView::class.java, R.id.detail_cat to TextView::class.java,
            R.id.detail_cat_list to RecyclerView::class.java, R.id.detail_play to View::class.java, R.id.ad_view to FrameLayout::class.java)
        check(R.layout.detail_item_cat_list, R.id.detail_cat to TextView::class.java)
        check(R.layout.item_cat_label, R.id.tv_title to TextView::class.java)
        check(R.layout.hot_ad_item, R.id.ad_container to FrameLayout::class.java)
        check(R.layout.item_footer_no_more_content)
        check(R.layout.custom_toggle_switch, R.id.optionDefault to TextView::class.java, R.id.optionHot to TextView::class.java)
        // the plug-in's
        for (l in listOf(P1.layout.activity_adx_splash2, P1.layout.api_ad_splash))
            check(l, P1.id.ad_title_text to TextView::class.java, P1.id.ad_gallery_more to TextView::class.java, P1.id.ad_name_text to TextView::class.java,
                P1.id.ad_author_name_text to TextView::class.java, P1.id.ad_gallery_icon to ImageView::class.java,
                P1.id.ad_gallery_close to View::class.java, P1.id.ad_gallery_container to View::class.java)
        check(P1.layout.api_ad_gallery_item, P1.id.ad_gallery_icon to ImageView::class.java, P1.id.ad_gallery_text to TextView::class.java,
            P1.id.ad_gallery_more to TextView::class.java)
        for (l in listOf(P1.layout.new_api_listitem_pangle_feed_ad_view, P1.layout.livetv_api_banner_ad_view, P1.layout.livetv_api_native_ad_view,
                P1.layout.pangle_bottom_feed_ad_view))
            check(l, P1.id.tv_listitem_ad_desc to TextView::class.java, P1.id.iv_listitem_icon to View::class.java,
                P1.id.iv_listitem_dislike to ImageView::class.java, P1.id.tv_listitem_ad_title to TextView::class.java,
                P1.id.tt_creative_btn to TextView::class.java, P1.id.iv_listitem_video to ImageView::class.java)
    }

    @Test
    fun manifest() {
        val app = RuntimeEnvironment.getApplication()
        val pm = app.packageManager
        assertEquals("com.game.fastfun.splash.SplashActivity", pm.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
        val svc = pm.queryIntentServices(android.content.Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals("com.game.fastfun.service.MyFirebaseMessagingService", svc[0].serviceInfo.name)
        val info = pm.getApplicationInfo(app.packageName, android.content.pm.PackageManager.GET_META_DATA)
        assertEquals("local", info.metaData.getString("APP_CHANNEL"))
        assertEquals(R.style.Theme_FastFun, info.theme)
        for (a in listOf("com.game.fastfun.MainActivity", "com.game.fastfun.base.ContainerActivity", "com.game.fastfun.detail.DetailActivity",
                "com.game.fastfun.history.HistoryActivity", "com.game.fastfun.settings.AboutActivity", "com.game.fastfun.settings.PrivacyStatementActivity",
                "com.game.fastfun.settings.UserAgreementActivity", "com.game.fastfun.settings.WebActivity", "com.obmevel.android.SplashActivity"))
            pm.getActivityInfo(android.content.ComponentName(app.packageName, a), 0)
        org.robolectric.Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider::class.java, "com.game.fastfun.firebaseinitprovider")
        val fb = com.google.firebase.FirebaseApp.getInstance()
        assertEquals("fastfun-local", fb.options.projectId)
        assertNotNull(com.google.firebase.messaging.FirebaseMessaging.getInstance())
    }

    @Test
    fun valuesAndArt() {
        val r = ctx.resources
        val text = r.getString(R.string.subOpenLockShowMore, "OKGame Center", "OKGame Center")
        assertTrue(text, text.contains(r.getString(R.string.pri_pro)) && text.contains(r.getString(R.string.user_terminal_pro)))
        assertEquals("About OKGame Center", String.format(r.getString(R.string.about_app), "OKGame Center"))
        assertEquals("Version 1.0.0", r.getString(R.string.app_version) + "1.0.0")
        for (s in listOf(R.string.app_name, R.string.default_notification_channel_id, R.string.default_notification_channel_name,
                R.string.default_notification_channel_description, R.string.net_error, R.string.no_data, R.string.refresh,
                R.string.title_category, R.string.title_details, R.string.title_history, R.string.title_home, R.string.title_profile,
                R.string.title_top_charts, R.string.user_agreement, R.string.user_privacy)) assertTrue(r.getString(s).isNotEmpty())
        for (c in listOf(R.color.color_FF5C00, R.color.color_0095FF, R.color.color_6A13FF, R.color.status_bar_dark, R.color.status_bar_light, P1.color.colorAccent, P1.color.colorPrimary))
            r.getColor(c, null)
        assertNotEquals(r.getColor(R.color.color_cat_label_selected, null), r.getColor(R.color.color_cat_label_normal, null))
        for (d in listOf(R.drawable.ic_cat_action, R.drawable.ic_cat_adventure, R.drawable.ic_cat_arcade, R.drawable.ic_cat_cards, R.drawable.ic_cat_casual,
                R.drawable.ic_cat_children, R.drawable.ic_cat_girls, R.drawable.ic_cat_hot, R.drawable.ic_cat_puzzle, R.drawable.ic_cat_racing,
                R.drawable.ic_cat_shooting, R.drawable.ic_cat_sport, R.drawable.ic_cat_strategy, R.drawable.ic_notification, R.drawable.img_bg_gray,
                R.drawable.item_label_selected, R.drawable.item_label_above_selected, R.drawable.item_label_below_selected, R.drawable.item_label_normal,
                P1.drawable.ad_loading_bg, R.mipmap.ic_launcher)) assertNotNull(ctx.getDrawable(d))
        assertEquals(200f * r.displayMetrics.density, r.getDimension(P1.dimen.dp_200), 0.5f)
        val d = Dialog(ctx, R.style.DialogStyle)
        d.setContentView(LayoutInflater.from(d.context).inflate(R.layout.dialog_layout, null))
        d.window!!.setWindowAnimations(R.style.DialogStyleAnimation)
        d.show()
        assertTrue(d.isShowing)
    }
}
