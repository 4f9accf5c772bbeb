/*
 * Lets the user bind a newly placed home-screen widget to one of the devices the app has saved. It
 * reads the device list JSON from SharedPrefsModule's prefs file and shows the device names in a
 * list. A tap on a name writes the chosen device id and name into a prefs file named after the
 * widget id, so each placed widget keeps its own pick. It then has GateWidget redraw that widget
 * and returns RESULT_OK with the id.
 */
package com.telvenex

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import org.json.JSONArray

class WidgetConfigActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Left without a pick, the launcher drops the widget.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.widget_config)

        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val prefs    = getSharedPreferences(SharedPrefsModule.PREFS, Context.MODE_PRIVATE)
        // A missing list is read as an empty array, so the screen opens with just the hint.
        val devices  = JSONArray(prefs.getString(SharedPrefsModule.KEY_DEVICES, null) ?: "[]")
        // ids and names share indexes, so a list position picks the matching id; org.json throws
        // on an entry lacking either key.
        val ids      = List(devices.length()) { devices.getJSONObject(it).getString("id") }
        val names    = List(devices.length()) { devices.getJSONObject(it).getString("name") }

        findViewById<TextView>(R.id.config_hint).text =
            if (names.isEmpty()) "Нет сохранённых устройств — откройте приложение" else "Выберите устройство"

        val list = findViewById<ListView>(R.id.config_list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
        list.setOnItemClickListener { _, _, position, _ ->
            getSharedPreferences("widget_$widgetId", Context.MODE_PRIVATE).edit()
                .putString("device_id", ids[position])
                .putString("device_name", names[position])
                .apply()
            GateWidget.updateWidget(this, AppWidgetManager.getInstance(this), widgetId)
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
            finish()
        }
    }
}
