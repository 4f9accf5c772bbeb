/*
 * Drives RNEsptouchModule from a started app as JavaScript would, with Host faking the Wi-Fi
 * connection, location state and permission, and the EspDevice stub answering on loopback. The
 * tests cover the readiness check, which rejects a 5 GHz connection, and a run that delivers ssid,
 * bssid and password to the device. They also cover the error codes for a missing permission, no
 * Wi-Fi, 5 GHz, no answer and a busy port, and cancellation by finish or by the host's destroy.
 */
package com.telvenex

import android.net.wifi.WifiManager

import com.facebook.react.bridge.PromiseImpl
import com.telnotro.rn.esptouch.RNEsptouchModule

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.EspDevice

@RunWith(RobolectricTestRunner::class)
class EsptouchTest {

    private val bssid = "aa:bb:cc:dd:ee:ff"
    private lateinit var esp: RNEsptouchModule

    @Before
    fun start() {
        // The esptouch stub reads this on each run as its deadline in milliseconds, so runs
        // without an answer end after 1.5 seconds, not 30.
        System.setProperty("esptouch.timeout", "1500")
        esp = Host.startApp()["RNEsptouch"] as RNEsptouchModule
    }

    private fun smartConfig() = Host.call { esp.startSmartConfig("secret", 0, it) }

    private fun loopback(port: Int) = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), port)).apply { soTimeout = 10_000 }

    private fun receiverRegistered() =
        shadowOf(Host.app).registeredReceivers.any { it.intentFilter.hasAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) }

    @Test
    fun wifiCheckIsReadyOn24GhzOnly() {
        // 2437 MHz is channel 6 in the 2.4 GHz band; 5180 MHz, used below, is in the 5 GHz band.
        Host.joinWifi("Home", bssid, 2437)
        assertEquals(mapOf("ready" to true, "ssid" to "Home", "bssid" to bssid, "is5g" to false, "wifiConnected" to true,
            "hasLocationPermission" to true, "locationEnabled" to true), Host.call(esp::initESPTouch))
        Host.joinWifi("Home", bssid, 5180)
        assertEquals(true, Host.call(esp::getNetInfo)["is5g"])
        assertEquals(false, Host.call(esp::initESPTouch)["ready"])
    }

    @Test
    fun smartConfigSendsTheCredentialsAndReportsTheDevice() = EspDevice(byteArrayOf(0x18, 0xfe.toByte(), 0x34, 1, 2, 3)).use { device ->
        Host.joinWifi("Home", bssid, 2437)
        // The device stub answers with MAC bytes 18 fe 34 01 02 03 and its loopback address; the
        // result gives them as lower-case hex with no separators.
        assertEquals(mapOf("code" to 200, "msg" to "EspTouch success", "results" to listOf(mapOf("bssid" to "18fe34010203", "ip" to "127.0.0.1"))),
            smartConfig())
        assertEquals(listOf("Home", bssid, "secret"), listOf(device.ssid, device.bssid, device.password))
    }

    @Test
    fun smartConfigRefusesWithoutLocationWifiOr24Ghz() {
        Host.joinWifi("Home", bssid, 2437, granted = false)
        // Each call breaks one condition of the good state, so each code stands for one check: -4
        // permission, -3 no Wi-Fi, -2 the 5 GHz band.
        assertEquals(-4, smartConfig()["code"])
        Host.joinWifi(null, bssid, 2437)
        assertEquals(-3, smartConfig()["code"])
        Host.joinWifi("Home", bssid, 5180)
        assertEquals(-2, smartConfig()["code"])
    }

    @Test
    fun smartConfigFailsWithNoDeviceOrWhenThePortIsTaken() {
        Host.joinWifi("Home", bssid, 2437)
        // No EspDevice is open, so nothing answers and the run ends at the 1.5 second deadline.
        assertEquals("EspTouch failed", smartConfig()["msg"])
        // Holding port 18266, where the stub waits for answers, makes the module resolve with -5.
        loopback(18266).use { assertEquals(-5, smartConfig()["code"]) }
    }

    private fun cancelsTheRunAndUnregistersTheReceiver(stop: () -> Unit) = loopback(7001).use { silentDevice ->
        Host.joinWifi("Home", bssid, 2437)
        Host.call(esp::initESPTouch)
        assertTrue(receiverRegistered())
        val promise = PromiseImpl()
        esp.startSmartConfig("secret", 0, promise)
        // Blocks until the first credentials datagram arrives, so stop() cancels a run that is
        // already sending rather than one not yet started.
        silentDevice.receive(DatagramPacket(ByteArray(256), 256))
        stop()
        // A cancelled run still resolves, with code 0 and an empty result list, instead of
        // rejecting.
        assertEquals(mapOf("code" to 0, "msg" to "EspTouch cancelled", "results" to listOf<Any>()), promise.result.get())
        assertEquals(false, receiverRegistered())
    }

    @Test
    fun finishCancelsTheRunAndUnregistersTheReceiver() = cancelsTheRunAndUnregistersTheReceiver { esp.finish() }

    @Test
    fun hostDestroyCancelsTheRunAndUnregistersTheReceiver() = cancelsTheRunAndUnregistersTheReceiver { Host.activity.destroy() }
}
