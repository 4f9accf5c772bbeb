/*
 * JavaScript-callable bridge that writes the API URL, tokens and device list into
 * "skd_widget_prefs", the file GateWidgetService reads. The widget therefore works from whatever
 * the app last saved. Every write uses apply, so it is asynchronous.
 */
package com.telvenex

import android.content.Context
import android.content.SharedPreferences

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SharedPrefsModule(ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    companion object {
        const val PREFS       = "skd_widget_prefs"
        const val KEY_DEVICES = "devices_json"
        const val KEY_TOKEN   = "token"
        const val KEY_API_URL = "api_url"
        const val KEY_REFRESH_TOKEN = "refresh_token"
    }

    override fun getName() = "SharedPrefsModule"

    /**
     * The getter fetches the preferences on every access instead of caching them.
     */
    private val prefs: SharedPreferences
        get() = reactApplicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @ReactMethod
    fun saveDevices(devicesJson: String) {
        prefs.edit().putString(KEY_DEVICES, devicesJson).apply()
    }

    @ReactMethod
    fun saveToken(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    @ReactMethod
    fun saveRefreshToken(token: String) {
        prefs.edit().putString(KEY_REFRESH_TOKEN, token).apply()
    }

    @ReactMethod
    fun saveApiUrl(url: String) {
        prefs.edit().putString(KEY_API_URL, url).apply()
    }

    @ReactMethod
    fun clearToken() {
        // api_url is kept. Once the token is gone, the service shows its open-the-app message
        // instead of calling the API.
        prefs.edit().remove(KEY_TOKEN).remove(KEY_REFRESH_TOKEN).remove(KEY_DEVICES).apply()
    }
}
