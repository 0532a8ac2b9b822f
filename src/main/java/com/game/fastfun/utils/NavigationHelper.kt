/*
 * Starts app screens from any Context by building explicit intents with the same task flags and
 * the fixed extra keys that the target screens read. The two game-opening methods also report a
 * tracking event first. The web variant additionally records the game in history before launching.
 */
package com.game.fastfun.utils

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
import analytics.Tracker
import com.game.fastfun.detail.DetailActivity
import com.game.fastfun.history.HistoryEntity
import com.game.fastfun.history.HistoryViewModel
import com.game.fastfun.http.game.Game
import com.game.fastfun.settings.WebActivity

/** 跳转详情页 */
internal object NavigationHelper {
  public fun startActivityNewTask(context: Context, clazz: Class<*>) {
    val intent = Intent(context, clazz)
    // NEW_TASK lets a non-Activity context, such as the application, start an activity. SINGLE_TOP
    // reuses the target if it is already on top.
    intent.flags = FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_NEW_TASK
    context.startActivity(intent)
  }

  public fun startActivityWithCategory(
    context: Context,
    classType: Class<*>,
    catId: Int,
    catName: String,
    fragment: String,
  ) {
    val intent = Intent(context, classType)
    intent.flags = FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_NEW_TASK
    intent.putExtra("catId", catId)
    intent.putExtra("catName", catName)
    intent.putExtra("fragment", fragment)
    context.startActivity(intent)
  }

  fun startActivityWithUrl(context: Context, classType: Class<*>, name: String, url: String) {
    val intent = Intent(context, classType)
    intent.flags = FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_NEW_TASK
    intent.putExtra("url", url)
    intent.putExtra("title", name)
    context.startActivity(intent)
  }

  public fun openDetailActivity(
    context: Context,
    id: String,
    from: String?,
    gaParams: Map<String, Any?>?,
  ) {
    Tracker.trackWithParams(gaParams, "detail")
    val intent =
      Intent(context, DetailActivity::class.java).apply {
        flags = FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_NEW_TASK
        putExtra("detailId", id)
        putExtra("fragment", "FragmentDetail")
        // The map is copied into a HashMap so it can be stored as a Serializable extra. A null map
        // adds no extra.
        gaParams?.let { putExtra("trackMap", HashMap(it)) }
        from?.let { if (it.isNotEmpty()) putExtra("from", it) }
      }
    context.startActivity(intent)
  }

  public fun openWebDetail(
    context: Context,
    game: Game,
    from: String?,
    gaParams: Map<String, Any?>?,
  ) {
    Tracker.trackWithParams(gaParams, "webDetail")
    // History is saved before the intent is built. A failure there is caught inside and does not
    // stop the launch.
    saveToHistory(context, game)
    val intent =
      Intent(context, WebActivity::class.java).apply {
        flags = FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_NEW_TASK
        putExtra("url", game.url)
        putExtra("title", game.name)
        putExtra("detailId", game.gameid)
        from?.let { if (it.isNotEmpty()) putExtra("from", it) }
      }

    context.startActivity(intent)
  }

  // 保存游戏到 history
  private fun saveToHistory(context: Context, game: Game) {
    try {
      // A new view model is built on each call from the application context, so this cast requires
      // that context to be an Application.
      val historyViewModel = HistoryViewModel(context.applicationContext as Application)
      historyViewModel.saveHistory(
        HistoryEntity(
          game.gameid,
          game.name,
          game.type,
          game.category,
          null,
          game.short_description,
          game.description,
          game.icon_url,
          game.front_url,
          game.url,
          game.players,
          game.score,
          game.banner_url,
          game.position,
          game.adType,
          game.source,
          System.currentTimeMillis(),
        )
      )
    } catch (e: Exception) {
      // Any exception, including a failed cast, is only printed, so navigation continues.
      e.printStackTrace()
    }
  }
}
