package com.telvenex

import com.telnotro.rn.esptouch.RNEsptouchModule

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import stubs.EspDevice
import stubs.SkdServer

/** The README's example, not a test: starts the app under Robolectric and prints what it does.
 *  Its inputs are system properties; the SKD stand-in knows the device gate-1 and the token access-0,
 *  the ESP device stand-in answers as 18fe34010203. */
@RunWith(RobolectricTestRunner::class)
class Example {

    private fun input(name: String, default: String) = System.getProperty(name, default)

    @Test
    fun run() {
        println("Native modules offered to JavaScript: ${Host.startApp().keys}")

        SkdServer(setOf("gate-1"), "access-0", "refresh-0").use { server ->
            val device = """[{"id":"${input("device", "gate-1")}","name":"${input("deviceName", "Ворота 1")}"}]"""
            Host.signIn(server.url, input("token", "access-0"), "refresh-0", device)
            val (id, _) = Host.placeWidget(0)
            println("Widget shows the device: ${Host.text(id, R.id.widget_device_name)}")
            val (shown, after) = Host.tap(id)
            println("Status after the tap: $shown")
            println("Status when the service is done: '$after'")
        }

        Host.joinWifi(input("ssid", "Home"), input("bssid", "aa:bb:cc:dd:ee:ff"), input("frequency", "2437").toInt())
        val esp = Host.startApp()["RNEsptouch"] as RNEsptouchModule
        println("initESPTouch: ${Host.call(esp::initESPTouch)}")
        println("getNetInfo: ${Host.call(esp::getNetInfo)}")
        EspDevice(byteArrayOf(0x18, 0xfe.toByte(), 0x34, 1, 2, 3)).use {
            println("startSmartConfig: ${Host.call { esp.startSmartConfig(input("password", "secret"), 0, it) }}")
        }
        esp.finish()
    }
}
