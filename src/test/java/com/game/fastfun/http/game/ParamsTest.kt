/*
 * Checks the JSON bodies Params builds: paging, category, sort order and the device fields common
 * to every request. The json() helper asserts a JSON content type, writes the body into an okio
 * Buffer and parses it back.
 */
package com.game.fastfun.http.game

import com.game.fastfun.utils.AppContextHolder
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ParamsTest {
    private fun RequestBody.json(): JSONObject {
        assertEquals("json", contentType()!!.subtype)
        return JSONObject(Buffer().also { writeTo(it) }.readUtf8())
    }

    @Test
    fun categoryRequestSendsPagingSortAndTheCommonDeviceFields() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Set before Params is used; app_bundle is then expected to equal this application's
        // package name.
        AppContextHolder.appContext = app
        // The arguments give page 2, size 15 and category 7. The last value 1 yields order_by
        // "players", while 0 below leaves the field out.
        val hot = Params().getRequestBody(2, 15, 7, 1).json()
        assertEquals(2, hot.getInt("page_index"))
        assertEquals(15, hot.getInt("page_size"))
        assertEquals(7, hot.getInt("categoryid"))
        assertEquals("players", hot.getString("order_by"))
        assertEquals("GameCenter", hot.getString("channel"))
        assertEquals("app", hot.getString("client_type"))
        assertEquals(app.packageName, hot.getString("app_bundle"))
        assertEquals(hot.getString("lang"), hot.getString("lang2"))

        // the default order sends no order_by; the device id stays the same between requests
        val byDefault = Params().getRequestBody(1, 15, 7, 0).json()
        assertFalse(byDefault.has("order_by"))
        assertEquals(hot.getString("client_id"), byDefault.getString("client_id"))
        assertEquals("42", Params().getGameInfoReq("42").json().getString("gameid"))
    }
}
