/*
 * Reads and writes device-level values in the private "device.prefs" SharedPreferences file,
 * storing booleans as the strings "1" and "0". The public user-agreement and UUID accessors go
 * through private string helpers. Those helpers log exceptions and fall back to a default or false
 * instead of throwing.
 */
package com.game.fastfun.utils

import android.content.Context
import android.text.TextUtils
import java.util.UUID

internal object DevicePrefs {

    /**
     * The context is force-unwrapped, so a null argument throws before any read.
     */
    fun getUserAgreement(context: Context?, default: Boolean): Boolean = getBoolean(context!!, "user_agreement", default)

    fun setUserAgreement(context: Context?, value: Boolean): Boolean = putBoolean(context!!, "user_agreement", value)

    /**
     * Creates a random UUID on first use and saves it, so later calls return the same value.
     */
    fun getDeviceUuid(context: Context): String {
        var uuid = getString(context, "device-uuid", "")
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString()
            putString(context, "device-uuid", uuid)
        }
        return uuid
    }

    private fun getBoolean(context: Context, key: String, defVal: Boolean): Boolean {
        val num = getString(context, key, if (defVal) "1" else "0")
        // Only an exact "1" reads as true. A missing key yields the encoded default instead.
        return TextUtils.equals(num, "1")
    }

    private fun putBoolean(context: Context, key: String, value: Boolean): Boolean = putString(context, key, if (value) "1" else "0")

    private fun getString(context: Context, key: String, defVal: String): String {
        try {
            val sharePre = context.getSharedPreferences("device.prefs", Context.MODE_PRIVATE)
            return sharePre.getString(key, defVal) ?: ""
        } catch (e: Exception) {
            FastFunLogger.error("Prefs", "[$key][$defVal] get string failed: $e")
            return defVal
        }
    }

    private fun putString(context: Context, key: String, value: String?): Boolean {
        try {
            val sharePre = context.getSharedPreferences("device.prefs", Context.MODE_PRIVATE)
            val editor = sharePre.edit()
            editor.putString(key, value ?: "")
            // apply() commits asynchronously, so true means the edit was queued, not that it was
            // written to disk.
            editor.apply()
            return true
        } catch (e: Exception) {
            FastFunLogger.error("Prefs", "[$key][$value] put string failed: $e")
            return false
        }
    }
}
