/*
 * Checks end to end that the ad library fetches its slot config at init, stores it in shared
 * preferences, and uses it to choose the source a native ad loads from. An in-process HttpServer
 * answers both the slot API and the API ad endpoint. It decrypts each slot request with one key
 * and answers with the config encrypted under another. It records ad requests without serving an
 * ad. The fastfun.hosts property sends the library's requests to that server for this test and is
 * put back afterwards.
 */
package com.obmevel.android.p1

import android.content.Context
import android.widget.FrameLayout
import com.obmevel.android.api.OnAdEventListener
import com.obmevel.android.p1.ad.common.Hosts
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class SlotConfigTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The slot API's crypto, written from its description: AES/CFB/NoPadding (key MD5 of the text, IV "0102030405060708"), gzip, base64. */
    private fun cipher(mode: Int, key: String) = Cipher.getInstance("AES/CFB/NoPadding").apply {
        // MD5 yields 16 bytes, so the key is AES-128. The IV is the string's 16 characters taken
        // as UTF-8 bytes, not parsed as hex.
        init(mode, SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.toByteArray()), "AES"), IvParameterSpec("0102030405060708".toByteArray()))
    }

    private fun encrypt(text: String, key: String): String {
        val out = ByteArrayOutputStream()
        // The text is encrypted, the ciphertext gzipped, and the result base64-encoded; decrypt
        // undoes these steps in reverse order.
        GZIPOutputStream(out).use { it.write(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.toByteArray())) }
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private fun decrypt(body: ByteArray, key: String): String {
        // The MIME decoder ignores line breaks in the body, which the basic decoder would reject.
        val zipped = Base64.getMimeDecoder().decode(body)
        return String(cipher(Cipher.DECRYPT_MODE, key).doFinal(GZIPInputStream(ByteArrayInputStream(zipped)).readBytes()))
    }

    /**
     * Unlike awaitMain, this never runs the main looper; it only sleeps 50 ms between checks, for
     * up to 15 s.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    @Test
    fun slotConfigFetchedOnInitIsCachedAndPicksTheSourceANativeAdLoads() {
        // These are copy-on-write lists because the handler thread appends while the test thread
        // reads.
        val slotRequests = CopyOnWriteArrayList<JSONObject>()
        val adRequests = CopyOnWriteArrayList<String>()
        val config = """{"expires":3600,"slots":[{"slotid":"GC_NATIVE_LIST","source_slots":[
            {"posid":"gdt-list","source":"gdt","max_request_count":3},
            {"posid":"api-list","source":"API_AD","max_request_count":3}]}],
            "sources":[{"source":"gdt","appid":"gdt-app"}]}"""
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val answer = when {
                path == "/portal.example/adx/api/slots/v1" && exchange.requestMethod == "POST" -> {
                    // The request is read with the request key and answered under the response
                    // key, so the library must use each key in its own direction.
                    slotRequests.add(JSONObject(decrypt(exchange.requestBody.readBytes(), "adx.api.YOUR_API_KEY")))
                    JSONObject().put("code", 0).put("msg", "ok").put("data", encrypt(config, "YOUR_SLOT_DECRYPT_KEY")).toString()
                }
                path == "/portal.adservice.example/discover/api/ad/v1" -> {
                    adRequests.add(exchange.requestURI.query)
                    // Ad requests are only recorded; a null answer makes the handler reply 404.
                    null
                }
                else -> null
            }
            val bytes = answer?.toByteArray() ?: ByteArray(0)
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // body.
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Any earlier value is saved so the finally block can restore it.
        val before = System.getProperty("fastfun.hosts")
        System.setProperty("fastfun.hosts", "127.0.0.1:${server.address.port}")
        try {
            // The handler expects paths that begin with /portal.example/, the host given here.
            Hosts.initHost("https://portal.example/")
            // a channel with no bundled slot config (GameCenter ships one as an asset), so the fetched one is used
            AdxApiImpl.getInstance().init(app, "media-key", "TestChannel")

            val prefs = app.getSharedPreferences("media_slot.prefs", Context.MODE_PRIVATE)
            // The config is stored under the app key and channel joined by an underscore, here
            // media-key_TestChannel, once the background fetch completes.
            waitFor("the slot config in media_slot.prefs") { prefs.contains("media-key_TestChannel") }
            // single() also requires that init made exactly one slot request.
            val request = slotRequests.single()
            assertEquals("media-key", request.getString("appkey"))
            assertEquals("TestChannel", request.getString("channel"))
            assertEquals(app.packageName, request.getString("app_bundle"))
            // The stored text contains the API_AD source's posid, so the fetched config is the one
            // that was kept.
            assertTrue(prefs.getString("media-key_TestChannel", "")!!.contains("api-list"))

            val loads = CopyOnWriteArrayList<String>()
            val ad = AdxApiImpl.getInstance().getNativeExpressAd(app)
            ad.setSlotId("GC_NATIVE_LIST")
            ad.setOnAdEventListener(object : OnAdEventListener {
                // Records each source/posId the ad tries, in order; the other callbacks go
                // unchecked.
                override fun toLoad(source: String?, posId: String?) { loads.add("$source/$posId") }
                override fun onLoadSuccess(source: String?, posId: String?, info: String?) {}
                override fun onLoadFail(source: String?, posId: String?, info: String?) {}
                override fun onAdShowed(source: String?, posId: String?, extra: HashMap<String, String>?) {}
                override fun onError(source: String?, posId: String?, e: Exception?) {}
                override fun onAdNoShow(source: String?, posId: String?, reason: String?) {}
                override fun onAdClicked(source: String?, posId: String?, extra: HashMap<String, String>?) {}
                override fun onClosed(source: String?, posId: String?) {}
            })
            ad.setContainerView(FrameLayout(app))
            // The source choice must happen synchronously inside load, because the assertion below
            // runs without waiting.
            ad.load(1)

            // gdt comes first but its SDK is switched off, so the config's next source, the API ad, loads
            assertEquals(listOf("API_AD/api-list"), loads)
            // The HTTP request itself goes out later, so it is polled; its query must carry the
            // media key as appkey.
            waitFor("the API ad request") { adRequests.isNotEmpty() }
            assertNotNull(adRequests.single())
            assertTrue(adRequests.single().contains("appkey=media-key"))
        } finally {
            if (before == null) System.clearProperty("fastfun.hosts") else System.setProperty("fastfun.hosts", before)
            server.stop(0)
        }
    }
}
