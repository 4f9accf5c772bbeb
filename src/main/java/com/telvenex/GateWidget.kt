/*
 * Home-screen widget that shows a device name and a status line, and turns a tap on its button
 * into a broadcast sent back to itself. Both onUpdate and GateWidgetService draw through
 * updateWidget and buildViews. A tap reaches onReceive, which blanks the status and passes the
 * widget id to GateWidgetService. The service makes the network call and writes the result into
 * the status line.
 */
package com.telvenex

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

class GateWidget : AppWidgetProvider() {

    companion object {
        const val ACTION_OPEN = "com.telvenex.WIDGET_OPEN_GATE"

        /**
         * The status defaults to empty, so onUpdate draws every widget with a blank status line.
         */
        fun updateWidget(ctx: Context, mgr: AppWidgetManager, widgetId: Int, status: String = "") {
            val views = buildViews(ctx, widgetId, status)
            mgr.updateAppWidget(widgetId, views)
        }

        fun buildViews(ctx: Context, widgetId: Int, status: String): RemoteViews {
            // Each widget reads its own preferences file named after its id, so widget 7 reads
            // "widget_7". A missing device_name shows as empty text.
            val widgetPf = ctx.getSharedPreferences("widget_$widgetId", Context.MODE_PRIVATE)
            val deviceName = widgetPf.getString("device_name", "") ?: ""

            val views = RemoteViews(ctx.packageName, R.layout.gate_widget)
            views.setTextViewText(R.id.widget_device_name, deviceName)
            views.setTextViewText(R.id.widget_status, status)

            // Tap button → send ACTION_OPEN broadcast
            val intent = Intent(ctx, GateWidget::class.java).apply {
                action = ACTION_OPEN
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            }
            // The widget id is the request code, so each widget gets its own PendingIntent. With
            // one shared code, FLAG_UPDATE_CURRENT would overwrite the id extra, and every widget
            // would report the last id.
            val pi = PendingIntent.getBroadcast(
                ctx, widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_open_btn, pi)

            return views
        }
    }

    override fun onUpdate(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
        for (id in ids) updateWidget(ctx, mgr, id)
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        // The superclass handles the standard widget broadcasts before the custom action is
        // checked.
        super.onReceive(ctx, intent)
        if (intent.action != ACTION_OPEN) return

        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // A tap intent without the id extra reads as INVALID_APPWIDGET_ID and is ignored.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return

        val mgr = AppWidgetManager.getInstance(ctx)

        // Clear the status line immediately
        mgr.updateAppWidget(widgetId, buildViews(ctx, widgetId, ""))

        // Run API call on background thread via IntentService
        val serviceIntent = Intent(ctx, GateWidgetService::class.java).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        }
        ctx.startService(serviceIntent)
    }
}
