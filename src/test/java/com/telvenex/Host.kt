package com.telvenex

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.facebook.react.bridge.NativeModule

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** What Android, the launcher, JavaScript and the user do around the app: for the example and the tests. */
object Host {

    val app get() = RuntimeEnvironment.getApplication()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /** Launches MainActivity as Android does; gives the native modules that JavaScript sees. */
    fun startApp(): Map<String, NativeModule> =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().reactActivityDelegate.currentReactContext!!.nativeModules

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
