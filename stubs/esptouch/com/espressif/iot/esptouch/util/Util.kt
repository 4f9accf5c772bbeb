// Replacement for Espressif's esptouch library.
package com.espressif.iot.esptouch.util

object ByteUtil {
    @JvmStatic
    fun getBytesByString(string: String): ByteArray = string.toByteArray(Charsets.UTF_8)
}

object EspNetUtil {
    /** "aa:bb:cc:dd:ee:ff" gives its 6 bytes. */
    @JvmStatic
    fun parseBssid2bytes(bssid: String): ByteArray = bssid.split(":").map { it.toInt(16).toByte() }.toByteArray()
}
