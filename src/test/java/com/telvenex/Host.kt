package com.telvenex

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl

import java.util.concurrent.TimeUnit

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWifiInfo

/** What Android, the launcher, JavaScript and the user do around the app: for the example and the tests. */
object Host {

    val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    lateinit var activity: ActivityController<MainActivity>

    /** Launches MainActivity as Android does; gives the native modules that JavaScript sees. */
    fun startApp(): Map<String, NativeModule> {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        return activity.get().reactActivityDelegate.currentReactContext!!.nativeModules
    }

    /** JavaScript calls a module's method and waits for its promise. */
    @Suppress("UNCHECKED_CAST")
    fun call(method: (Promise) -> Unit) = PromiseImpl().also(method).result.get(20, TimeUnit.SECONDS) as Map<String, Any?>

    /** The phone joins the Wi-Fi [ssid] (none when null) with location services on and, if [granted], permitted. */
    fun joinWifi(ssid: String?, bssid: String, frequency: Int, granted: Boolean = true) {
        val info = ShadowWifiInfo.newInstance()
        if (ssid != null) {
            shadowOf(info).setSSID(ssid)
            shadowOf(info).setBSSID(bssid)
            shadowOf(info).setFrequency(frequency)
            shadowOf(info).setNetworkId(1)
        }
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        if (granted) shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** JavaScript keeps the session for the widget. */
    fun signIn(apiUrl: String, token: String, refreshToken: String, devicesJson: String) {
        val prefs = startApp()["SharedPrefsModule"] as SharedPrefsModule
        prefs.saveApiUrl(apiUrl)
        prefs.saveToken(token)
        prefs.saveRefreshToken(refreshToken)
        prefs.saveDevices(devicesJson)
    }

    /** The launcher places a GateWidget and runs its configure activity, where the user picks [pick] or nothing. */
    fun placeWidget(pick: Int?): Pair<Int, Activity> {
        val id       = widgets.createWidget(GateWidget::class.java, R.layout.gate_widget)
        val intent   = Intent(app, WidgetConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val activity = Robolectric.buildActivity(WidgetConfigActivity::class.java, intent).setup().get()
        if (pick != null) activity.findViewById<ListView>(R.id.config_list).performItemClick(null, pick, 0)
        return id to activity
    }

    fun text(widgetId: Int, viewId: Int) = widgets.getViewFor(widgetId).findViewById<TextView>(viewId).text.toString()

    /** The user taps the button; Android delivers the broadcast and runs the service. Gives the status
     *  line the service shows, then the one left when it is done. */
    fun tap(widgetId: Int): List<String> {
        widgets.getViewFor(widgetId).findViewById<View>(R.id.widget_open_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildService(GateWidgetService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 20_000
        while (text(widgetId, R.id.widget_status).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        val shown = text(widgetId, R.id.widget_status)
        // The service's own thread: idle() waits until it is done.
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() }.forEach { shadowOf(it).idle() }
        return listOf(shown, text(widgetId, R.id.widget_status))
    }
}
