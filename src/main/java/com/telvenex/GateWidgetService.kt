/*
 * Background worker that opens the gate for one widget. It reads the API URL and tokens from
 * "skd_widget_prefs", the file SharedPrefsModule writes, and the device id from the widget's own
 * file. It posts the open request, and on a 401 it tries one token refresh and one retry. It then
 * shows the outcome through GateWidget.updateWidget and blanks it again after four seconds.
 */
package com.telvenex

import android.app.IntentService
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class GateWidgetService : IntentService("GateWidgetService") {

    /**
     * Connections are limited to 10 seconds and reads to 15, so a stalled server ends in the
     * exception branch with the no-connection status.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    private val jsonType = "application/json".toMediaType()

    override fun onHandleIntent(intent: Intent?) {
        // A null intent ends the call through the elvis return.
        val widgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: return
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return

        val prefs    = getSharedPreferences("skd_widget_prefs", Context.MODE_PRIVATE)
        val widgetPf = getSharedPreferences("widget_$widgetId", Context.MODE_PRIVATE)
        val apiUrl   = prefs.getString("api_url", "") ?: ""
        var token    = prefs.getString("token", "") ?: ""
        val refreshToken = prefs.getString("refresh_token", "") ?: ""
        val deviceId = widgetPf.getString("device_id", "") ?: ""

        val mgr = AppWidgetManager.getInstance(this)

        // If any one of these three values is missing, the widget asks the user to open the app
        // and no request is made.
        if (apiUrl.isEmpty() || token.isEmpty() || deviceId.isEmpty()) {
            GateWidget.updateWidget(this, mgr, widgetId, "Нет данных — откройте приложение")
            return
        }

        var status: String
        try {
            var code = openGate(apiUrl, deviceId, token)

            // Only one refresh is tried. If refreshAccess returns null, code stays 401 and the
            // status becomes the sign-in prompt.
            if (code == 401 && refreshToken.isNotEmpty()) {
                val newToken = refreshAccess(apiUrl, refreshToken, prefs)
                if (newToken != null) {
                    token = newToken
                    code  = openGate(apiUrl, deviceId, token)
                }
            }

            // For example, 204 maps to the opened text, and 403 shows "Ошибка 403".
            status = when {
                code in 200..299 -> "Открыто ✓"
                code == 401      -> "Войдите в приложении"
                else             -> "Ошибка $code"
            }
        } catch (e: Exception) {
            // This catches failures from either request, including timeouts, I/O errors and a
            // refresh body that is not valid JSON.
            status = "Нет связи"
        }

        GateWidget.updateWidget(this, mgr, widgetId, status)

        // Reset to idle after 4 seconds
        Thread.sleep(4_000)
        // The sleep holds this worker thread, and IntentService handles intents one at a time, so
        // taps made meanwhile wait until the reset.
        GateWidget.updateWidget(this, mgr, widgetId, "")
    }

    private fun openGate(apiUrl: String, deviceId: String, token: String): Int {
        // trimEnd drops a trailing slash from apiUrl, so exactly one slash comes before "api".
        val url = "${apiUrl.trimEnd('/')}/api/v1/skd/devices/$deviceId/gate/open"
        val body = "{}".toRequestBody(jsonType)
        val req = Request.Builder()
            .url(url)
            .post(body)
            .header("Authorization", "Bearer $token")
            .build()
        // use closes the response, and only the status code is kept. A network failure throws out
        // of execute and reaches the caller's catch.
        return http.newCall(req).execute().use { it.code }
    }

    /**
     * Returns the new access token, or null when the response fails, has no body or has an empty
     * access_token. On success it also stores the tokens.
     */
    private fun refreshAccess(apiUrl: String, refreshToken: String, prefs: SharedPreferences): String? {
        val url = "${apiUrl.trimEnd('/')}/api/v1/users/tokens/refresh"
        val body = JSONObject().put("refresh_token", refreshToken).toString().toRequestBody(jsonType)
        val req  = Request.Builder().url(url).post(body).build()
        return http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) return null
            val json = JSONObject(resp.body?.string() ?: return null)
            val newToken = json.optString("access_token", "").ifEmpty { return null }
            val newRefresh = json.optString("refresh_token", "")
            prefs.edit().apply {
                putString("token", newToken)
                // The refresh token is replaced only when the server sends a new one; otherwise
                // the stored one is kept.
                if (newRefresh.isNotEmpty()) putString("refresh_token", newRefresh)
                // apply writes asynchronously. The token is also returned directly, so the retry
                // does not depend on the write finishing.
                apply()
            }
            newToken
        }
    }
}
