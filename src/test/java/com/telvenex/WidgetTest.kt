/*
 * Checks the gate widget flow under Robolectric. The session values saved through
 * SharedPrefsModule land in skd_widget_prefs, and the configure activity stores the picked device
 * per widget. A tap then opens the gate through the SkdServer stub. Further cases cover the token
 * refresh and retry and the status texts for a 404, an unreachable server and missing session
 * data.
 */
package com.telvenex

import android.app.Activity
import android.content.Context

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.SkdServer

@RunWith(RobolectricTestRunner::class)
class WidgetTest {

    private val devices = """[{"id":"gate-1","name":"Ворота 1"}]"""

    private fun prefs(name: String) = Host.app.getSharedPreferences(name, Context.MODE_PRIVATE).all

    @Test
    fun sessionCallsLandInTheWidgetPrefsAndClearTokenKeepsTheUrl() {
        Host.signIn("http://127.0.0.1:1", "t", "r", devices)
        assertEquals(mapOf("api_url" to "http://127.0.0.1:1", "token" to "t", "refresh_token" to "r", "devices_json" to devices),
            prefs("skd_widget_prefs"))
        (Host.startApp()["SharedPrefsModule"] as SharedPrefsModule).clearToken()
        // Only api_url survives clearToken; token, refresh_token and devices_json are all removed.
        assertEquals(mapOf("api_url" to "http://127.0.0.1:1"), prefs("skd_widget_prefs"))
    }

    @Test
    fun pickStoresTheDeviceAndTheWidgetShowsItsName() {
        Host.signIn("http://127.0.0.1:1", "t", "r", devices)
        val (id, activity) = Host.placeWidget(0)
        // The picked device goes to a prefs file named after this widget's id.
        assertEquals(mapOf("device_id" to "gate-1", "device_name" to "Ворота 1"), prefs("widget_$id"))
        assertEquals("Ворота 1", Host.text(id, R.id.widget_device_name))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun withNoDevicesTheHintSaysSo() {
        val (_, activity) = Host.placeWidget(null)
        assertEquals("Нет сохранённых устройств — откройте приложение", activity.findViewById<android.widget.TextView>(R.id.config_hint).text)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    private fun tapWith(server: SkdServer, token: String): List<String> {
        Host.signIn(server.url, token, "refresh-0", devices)
        return Host.tap(Host.placeWidget(0).first)
    }

    @Test
    fun tapOpensTheGateThenClearsTheStatus() = SkdServer(setOf("gate-1"), "access-0", "refresh-0").use { server ->
        assertEquals(listOf("Открыто ✓", ""), tapWith(server, "access-0"))
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheCallRetried() = SkdServer(setOf("gate-1"), "access-0", "refresh-0").use { server ->
        assertEquals("Открыто ✓", tapWith(server, "expired")[0])
        // "expired" gets 401, the refresh with refresh-0 issues access-1 and refresh-1, and the
        // retried open with access-1 gets 200: three requests.
        assertEquals(3, server.requestCount)
        assertEquals("access-1", prefs("skd_widget_prefs")["token"])
        assertEquals("refresh-1", prefs("skd_widget_prefs")["refresh_token"])
    }

    @Test
    fun errorsShowTheirOwnText() {
        val server = SkdServer(setOf("gate-2"), "access-0", "refresh-0")
        // The server knows only gate-2, so opening gate-1 gets 404.
        assertEquals(listOf("Ошибка 404", ""), tapWith(server, "access-0"))
        server.close()
        // After close the same URL refuses connections, which shows as the no-connection text.
        assertEquals(listOf("Нет связи", ""), tapWith(server, "access-0"))
        Host.signIn("", "", "", devices)
        val noData = "Нет данных — откройте приложение"
        // With an empty URL and token the no-data text is shown and is still there after the
        // service is done.
        assertEquals(listOf(noData, noData), Host.tap(Host.placeWidget(0).first))
    }
}
