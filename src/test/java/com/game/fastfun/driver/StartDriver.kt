package com.game.fastfun.driver

import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUiAutomation
import java.io.File
import java.time.Duration

/**
 * The start command's driver (start.sh), not a test: it runs the app in Robolectric from the manifest's launcher
 * activity, driven by a script of user actions, one a line (see start-example.txt), and prints after each step the
 * activity shown and its visible texts. It does the host's part and no more: it starts the activities the app asks
 * for and moves them through their lifecycle, delivers taps, swipes and back as input events, delivers push messages
 * to the manifest's messaging service, opens posted notifications, runs the main looper, and takes screenshots.
 * Run by start.sh with -Dtest=StartDriver -Dfastfun.script=FILE (the name keeps it out of a plain `mvn test`).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartDriver {
    private val app get() = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<Shown>()
    private val top get() = stack.lastOrNull()?.activity
    private var toasts = 0
    private var last = ""

    /** An activity on the back stack and how far the host has taken it. */
    private class Shown(val controller: ActivityController<out Activity>) {
        val activity: Activity get() = controller.get()
        var resumed = true
        var stopped = false

        fun pause() {
            if (resumed) controller.pause()
            resumed = false
        }

        fun stop() {
            pause()
            if (!stopped && !activity.isFinishing) controller.saveInstanceState(Bundle())
            if (!stopped) controller.stop()
            stopped = true
        }

        fun resume() {
            if (stopped) controller.restart()
            if (!resumed) controller.resume().topActivityResumed(true)
            resumed = true
            stopped = false
        }
    }

    @Test
    fun run() {
        val script = File(System.getProperty("fastfun.script") ?: "start-example.txt")
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).firstOrNull()?.activityInfo
            ?: error("the manifest names no MAIN/LAUNCHER activity")
        toasts = ShadowToast.shownToastCount()
        println("== launch ${launcher.name} (placeholder hosts at ${System.getProperty("fastfun.hosts")})")
        open(main.setClassName(app, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        pass(300)
        show()
        val lines = script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        lines.forEachIndexed { i, line ->
            println("== ${i + 1}. $line")
            try {
                step(line)
                pass(300)
            } catch (e: Throwable) {
                println("   FAILED: $e")
                show()
                throw e
            }
            show()
        }
    }

    private fun step(line: String) {
        val command = line.substringBefore(' ')
        val arg = line.substringAfter(' ', "").trim()
        when (command) {
            "tap" -> tap(arg)
            "back" -> key(KeyEvent.KEYCODE_BACK)
            "scroll" -> scroll(arg)
            "start" -> start(arg)
            "push" -> push(arg)
            "notification" -> notification()
            "wait" -> pass(arg.toLong())
            "screenshot" -> screenshot(arg)
            else -> error("unknown step: $line")
        }
    }

    /** Time passes: the main looper runs what falls due while background threads work in real time. */
    private fun pass(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = ms
        do {
            val slice = minOf(left, 50L)
            Thread.sleep(slice)
            looper.idleFor(Duration.ofMillis(slice))
            follow()
            left -= slice
        } while (left > 0)
    }

    /** The host's side of startActivity and finish: start what the app asked for, drop what finished. */
    private fun follow() {
        while (true) {
            open(shadowOf(app).nextStartedActivity ?: break)
        }
        for (shown in stack.toList().asReversed()) {
            if (!shown.activity.isFinishing) continue
            val index = stack.indexOf(shown)
            shown.pause()
            if (index == stack.size - 1 && index > 0) stack[index - 1].resume()
            shown.stop()
            shown.controller.destroy()
            stack.remove(shown)
        }
    }

    private fun open(intent: Intent) {
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo
        if (info == null || info.packageName != app.packageName) {
            println("   (started outside the app: $intent)")
            return
        }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name, true, app.classLoader) as Class<out Activity>
        val flags = intent.flags
        val previous = stack.lastOrNull()
        val gone = mutableListOf<Shown>()
        var reuse: Shown? = null
        val existing = stack.indexOfLast { it.activity.javaClass == type }
        val single = info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0) {
            gone += stack
        } else if (existing >= 0 && (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 ||
                    info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE)) {
            gone += stack.subList(existing + 1, stack.size)
            if (single) reuse = stack[existing] else gone += stack[existing]
        } else if (existing == stack.size - 1 && existing >= 0 && single) {
            reuse = stack[existing]
        }
        previous?.pause()
        if (reuse != null) {
            reuse.controller.newIntent(intent)
            reuse.resume()
        } else {
            stack += Shown(Robolectric.buildActivity(type, intent).setup())
        }
        for (shown in gone.asReversed()) {
            shown.stop()
            shown.controller.destroy()
            stack.remove(shown)
        }
        if (previous != null && previous in stack && previous !== stack.last()) previous.stop()
    }

    /** The windows of the top activity, its own first, then its dialogs in the order shown. */
    private fun windows(): List<View> {
        val activity = top ?: return emptyList()
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing && ownerOf(it.context).let { o -> o == null || o === activity } }
        return listOf(activity.window.decorView) + dialogs.mapNotNull { it.window?.decorView }
    }

    private fun ownerOf(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> ownerOf(context.baseContext)
        else -> null
    }

    private fun all(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(all(view.getChildAt(i)))
    }

    private fun visible(view: View) = view.isShown && view.getGlobalVisibleRect(Rect())

    private fun screenPoint(view: View, x: Float, y: Float): Pair<Float, Float> {
        val at = IntArray(2)
        view.getLocationOnScreen(at)
        return at[0] + x to at[1] + y
    }

    /** The view a step names (`#id_name`, or the text or content description it shows) and the point to touch. */
    private fun find(target: String): Pair<View, Pair<Float, Float>> {
        val views = windows().asReversed().flatMap { all(it).filter(::visible).toList() }
        val center = { v: View -> v to screenPoint(v, v.width / 2f, v.height / 2f) }
        if (target.startsWith("#")) {
            val name = target.substring(1)
            return views.firstOrNull { it.id != View.NO_ID && runCatching { it.resources.getResourceEntryName(it.id) }.getOrNull() == name }
                ?.let(center) ?: error("no visible view with id $target")
        }
        views.firstOrNull { it is TextView && it.text.toString().trim() == target }?.let { return center(it) }
        views.firstOrNull { it.contentDescription?.toString() == target }?.let { return center(it) }
        for (view in views) {
            val text = (view as? TextView)?.text as? Spanned ?: continue
            val layout = view.layout ?: continue
            for (span in text.getSpans(0, text.length, ClickableSpan::class.java)) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                if (text.substring(start, end).trim() != target) continue
                val middle = (start + end) / 2
                val line = layout.getLineForOffset(middle)
                val x = layout.getPrimaryHorizontal(middle) + view.totalPaddingLeft - view.scrollX
                val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.totalPaddingTop - view.scrollY
                return view to screenPoint(view, x, y)
            }
        }
        views.firstOrNull { it is TextView && it.text.toString().trim().equals(target, ignoreCase = true) }?.let { return center(it) }
        error("no visible view shows \"$target\"")
    }

    private fun touch(action: Int, down: Long, x: Float, y: Float) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
        event.source = InputDevice.SOURCE_TOUCHSCREEN
        ShadowUiAutomation.injectInputEvent(event)
        event.recycle()
    }

    private fun tap(target: String) {
        val (_, point) = find(target)
        val down = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, down, point.first, point.second)
        pass(50)
        touch(MotionEvent.ACTION_UP, down, point.first, point.second)
    }

    /** A key goes to the focused window: the top activity's newest dialog, else the activity. */
    private fun key(code: Int) {
        val window = windows().lastOrNull() ?: error("no window to take the key")
        val down = SystemClock.uptimeMillis()
        window.dispatchKeyEvent(KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0))
        window.dispatchKeyEvent(KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
    }

    /** Swipes a list towards its end until it can go no further and no more items arrive. */
    private fun scroll(target: String) {
        val (list, _) = find(target)
        val vertical = !list.canScrollHorizontally(1) && !list.canScrollHorizontally(-1)
        val count = { ((list as? androidx.recyclerview.widget.RecyclerView)?.adapter?.itemCount ?: 0) }
        var idle = 0
        repeat(60) {
            val before = count()
            swipe(list, vertical)
            pass(500)
            val more = if (vertical) list.canScrollVertically(1) else list.canScrollHorizontally(1)
            idle = if (!more && count() == before) idle + 1 else 0
            if (idle == 2) return
        }
    }

    private fun swipe(view: View, vertical: Boolean) {
        val r = Rect()
        view.getGlobalVisibleRect(r)
        val (x0, y0) = screenPoint(view, view.width * 0.5f, view.height * 0.5f)
        val span = (if (vertical) r.height() else r.width()) * 0.3f
        val down = SystemClock.uptimeMillis()
        val at = { f: Float -> if (vertical) x0 to y0 + span - 2 * span * f else x0 + span - 2 * span * f to y0 }
        at(0f).let { touch(MotionEvent.ACTION_DOWN, down, it.first, it.second) }
        for (i in 1..10) {
            pass(10)
            at(i / 10f).let { touch(MotionEvent.ACTION_MOVE, down, it.first, it.second) }
        }
        at(1f).let { touch(MotionEvent.ACTION_UP, down, it.first, it.second) }
    }

    /** `start <class> [key=value ...]`: an intent with string extras, as from a launcher or adb. */
    private fun start(arg: String) {
        val name = arg.substringBefore(' ').let { if (it.startsWith(".")) app.packageName + it else it }
        val intent = Intent().setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        pairs(arg.substringAfter(' ', "")).forEach { (k, v) -> intent.putExtra(k, v) }
        open(intent)
    }

    /** `a=one b=two words`: each value runs up to the next ` key=`. */
    private fun pairs(text: String) = text.trim().split(Regex("\\s+(?=[\\w.]+=)")).filter { it.isNotEmpty() }
        .map { it.substringBefore('=') to it.substringAfter('=', "") }

    /**
     * `push [notification] key=value ...`: a message as FCM hands it to the app's MESSAGING_EVENT service;
     * with `notification` the pairs are the message's notification part (title, body, image), else its data.
     */
    private fun push(arg: String) {
        val notification = arg.substringBefore(' ') == "notification"
        val bundle = Bundle()
        bundle.putString("from", "fastfun-start")
        if (notification) bundle.putString("gcm.n.e", "1")
        pairs(if (notification) arg.substringAfter(' ', "") else arg).forEach { (k, v) ->
            bundle.putString(if (notification) "gcm.notification.$k" else k, v)
        }
        val query = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val info = app.packageManager.queryIntentServices(query, 0).firstOrNull()?.serviceInfo
            ?: error("the manifest names no MESSAGING_EVENT service")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.name, true, app.classLoader) as Class<out Service>
        val service = Robolectric.buildService(type, query).create()
        (service.get() as FirebaseMessagingService).onMessageReceived(RemoteMessage(bundle))
        service.destroy()
    }

    /** Opens the newest posted notification: its content intent is sent, as a tap in the shade does. */
    private fun notification() {
        val manager = app.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(manager).activeNotifications.maxByOrNull { it.postTime } ?: error("no notification posted")
        println("   notification: ${posted.notification.extras.getCharSequence("android.title")} / ${posted.notification.extras.getCharSequence("android.text")}")
        posted.notification.contentIntent?.send() ?: error("the notification has no content intent")
        if (posted.notification.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(posted.tag, posted.id)
    }

    /** The screen as the host composes it: each window drawn at its place, dimmed behind a dialog that asks so. */
    private fun screenshot(name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val metrics = app.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        windows().forEachIndexed { i, window ->
            val params = window.layoutParams as? WindowManager.LayoutParams
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            // Robolectric leaves a dialog's window at 0,0; the window manager places it by its gravity
            val place = Rect()
            if (i > 0 && params != null) {
                Gravity.apply(params.gravity, window.width, window.height, Rect(0, 0, bitmap.width, bitmap.height), params.x, params.y, place)
            }
            canvas.save()
            canvas.translate(place.left.toFloat(), place.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
    }

    /** Prints the activity shown and its visible texts, top to bottom, window by window. */
    private fun show() {
        val screen = StringBuilder()
        val activity = top
        if (activity == null) {
            screen.append("   (no activity left: the app is closed)\n")
        } else {
            screen.append("   activity: ${activity.javaClass.name}\n")
            windows().forEachIndexed { i, window ->
                if (i > 0) screen.append("   dialog:\n")
                all(window).filter { (it is TextView && it.text.isNotBlank() || it is WebView) && visible(it) }
                    .map { it to screenPoint(it, 0f, 0f) }
                    .sortedWith(compareBy({ it.second.second }, { it.second.first }))
                    .forEach { (view, _) ->
                        val text = if (view is WebView) "[web page ${view.url}]" else (view as TextView).text.toString()
                        screen.append("     | " + text.replace(Regex("\\s*\n\\s*"), " / ") + "\n")
                    }
            }
        }
        print(if (screen.toString() == last) "   (screen unchanged)\n" else screen)
        last = screen.toString()
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount()
            println("   toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        System.out.flush()
    }
}
