package com.game.fastfun.driver

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.ContentProvider
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.game.fastfun.http.LocalHosts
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.WeakHashMap

/**
 * The start command's driver (start.sh), not a test: it runs the app in Robolectric from the manifest's launcher
 * activity, driven by a script of user actions, one a line (see start-example.txt), and prints after each step the
 * activity shown and its visible texts. It does the host's part and no more: it creates the manifest's content
 * providers, starts the activities the app asks for and moves them through their lifecycle, delivers taps, swipes and
 * back as input events, answers permission requests, loads the pages a WebView is asked for, delivers push messages to
 * the manifest's messaging service, opens posted notifications, runs the main looper, and takes screenshots.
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
    private val pages = WeakHashMap<WebView, String>()
    private var answered: ShadowActivity.PermissionsRequest? = null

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
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        val script = File(System.getProperty("fastfun.script") ?: "start-example.txt")
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).firstOrNull()?.activityInfo
            ?: error("the manifest names no MAIN/LAUNCHER activity")
        toasts = ShadowToast.shownToastCount()
        // the host creates the manifest's content providers (Firebase's init provider among them) as the process
        // starts; Robolectric has created the application already, so here they come just after its onCreate
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name, true, app.classLoader) as Class<out ContentProvider>).create(it)
        }
        println("== launch ${launcher.name} (placeholder hosts at ${System.getProperty("fastfun.hosts")})")
        open(main.setClassName(app, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        show()
        val lines = script.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        lines.forEachIndexed { i, line ->
            println("== ${i + 1}. $line")
            try {
                step(line)
                if (!line.startsWith("screenshot")) pass(300)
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
        // the host's permission dialog is modal: nothing beneath it takes a touch or a key until it is answered
        if (command == "tap" || command == "back" || command == "scroll") asked()?.let {
            error("the app asks for permission ${it.requestedPermissions.joinToString()}: answer it with allow or deny first")
        }
        when (command) {
            "tap" -> tap(arg)
            "back" -> key(KeyEvent.KEYCODE_BACK)
            "scroll" -> scroll(arg)
            "start" -> start(arg)
            "push" -> push(arg)
            "notification" -> notification()
            "allow", "deny" -> answer(command == "allow")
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
            loadPages()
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
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) return // the host's dialog: see asked()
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
        println("   starts ${info.name}" + if (reuse != null) " (the one already open gets the intent)" else "")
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

    /**
     * The platform's WebView engine, as far as the app sees it: a page the app asked a shown WebView to load is
     * fetched (placeholder hosts from the stand-ins, by the app's setting) and the clients hear how that went.
     */
    private fun loadPages() {
        for (web in windows().flatMap { all(it).filterIsInstance<WebView>().toList() }) {
            val url = web.url ?: continue
            if (pages[web] == url || !web.isShown) continue
            pages[web] = url
            val client = shadowOf(web).webViewClient ?: WebViewClient()
            val chrome = shadowOf(web).webChromeClient
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            client.onPageStarted(web, url, null)
            try {
                val connection = URL(LocalHosts.url(url)).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                val status = connection.responseCode
                val page = (if (status < 400) connection.inputStream else connection.errorStream)?.use { it.reader().readText() } ?: ""
                if (status >= 400) {
                    client.onReceivedHttpError(web, request, WebResourceResponse("text/html", "utf-8", status, "error", emptyMap(), page.byteInputStream()))
                }
                chrome?.onProgressChanged(web, 100)
                Regex("<title>(.*?)</title>", RegexOption.DOT_MATCHES_ALL).find(page)?.let { chrome?.onReceivedTitle(web, it.groupValues[1].trim()) }
                println("   (web page $url: HTTP $status)")
            } catch (e: IOException) {
                client.onReceivedError(web, request, object : WebResourceError() {
                    override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
                    override fun getDescription() = e.toString()
                })
                println("   (web page $url: $e)")
            }
            client.onPageFinished(web, url)
        }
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
            return views.firstOrNull { it.id != View.NO_ID && it.id ushr 24 != 0 && runCatching { it.resources.getResourceEntryName(it.id) }.getOrNull() == name }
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

    /** A touch goes to the top window (a dialog is touch-modal), in that window's coordinates. */
    private fun touch(action: Int, down: Long, x: Float, y: Float) {
        val window = windows().lastOrNull() ?: error("no window to take the touch")
        val (left, top) = screenPoint(window, 0f, 0f)
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - left, y - top, 0)
        event.source = InputDevice.SOURCE_TOUCHSCREEN
        window.dispatchTouchEvent(event)
        event.recycle()
    }

    private fun tap(target: String) {
        val (_, point) = find(target)
        val down = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, down, point.first, point.second)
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

    /** The host's permission dialog, answered: the permissions are granted or denied and the activity told. */
    private fun answer(allow: Boolean) {
        val activity = top ?: error("no activity")
        val request = asked() ?: error("no permission asked for")
        answered = request
        val names = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*names) else shadowOf(app).denyPermissions(*names)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, names, IntArray(names.size) { result })
    }

    private fun asked() = top?.let { shadowOf(it).lastRequestedPermission }?.takeIf { it !== answered }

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
            canvas.drawBitmap(copy(window), 0f, 0f, null)
            canvas.restore()
        }
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
    }

    /** The window's pixels as the renderer drew them (PixelCopy; a View.draw of its own would upset the views' state). */
    private fun copy(decor: View): Bitmap {
        val window = (listOfNotNull(top) + ShadowDialog.getShownDialogs()).mapNotNull { (it as? Activity)?.window ?: (it as Dialog).window }
            .first { it.decorView === decor }
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        var result = -1
        PixelCopy.request(window, shot, { result = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        check(result == PixelCopy.SUCCESS) { "no screenshot of the window (PixelCopy $result)" }
        return shot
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
                all(window).filter { it is TextView && it.text.isNotBlank() && visible(it) || it is WebView && it.isShown }
                    .map { it to screenPoint(it, 0f, 0f) }
                    .sortedWith(compareBy({ it.second.second }, { it.second.first }))
                    .forEach { (view, _) ->
                        val text = if (view is WebView) "[web page ${view.url}]" else (view as TextView).text.toString()
                        screen.append("     | " + text.replace(Regex("\\s*\n\\s*"), " / ") + "\n")
                    }
            }
        }
        asked()?.let { screen.append("   asks for permission ${it.requestedPermissions.joinToString()}: answer with allow or deny\n") }
        print(if (screen.toString() == last) "   (screen unchanged)\n" else screen)
        last = screen.toString()
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount()
            println("   toast: ${ShadowToast.getTextOfLatestToast()}")
        }
        System.out.flush()
    }
}
