// Replacement for Espressif's esptouch library. It sends the credentials in one plain datagram of
// its own format (ssid length, ssid, 6 bssid bytes, password) to port 7001 of the host that the
// system property esptouch.host names (loopback by default) and collects the devices' answers on
// port 18266: each is a 6-byte MAC followed by a 4-byte IPv4 address.
package com.espressif.iot.esptouch

import android.content.Context

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException

class EsptouchTask(ssid: ByteArray, bssid: ByteArray, password: ByteArray, context: Context) : IEsptouchTask {

    private val message = byteArrayOf(ssid.size.toByte()) + ssid + bssid + password
    private var broadcast = false
    @Volatile private var interrupted = false

    override fun setPackageBroadcast(broadcast: Boolean) {
        this.broadcast = broadcast
    }

    override fun executeForResults(expectTaskResultCount: Int): List<IEsptouchResult> {
        val host     = InetAddress.getByName(System.getProperty("esptouch.host", "127.0.0.1"))
        val deadline = System.currentTimeMillis() + System.getProperty("esptouch.timeout", "30000").toLong()
        // By MAC: a device answers every resend.
        val found    = LinkedHashMap<String, IEsptouchResult>()
        DatagramSocket(InetSocketAddress(if (host.isLoopbackAddress) host else null, 18266)).use { socket ->
            socket.broadcast = broadcast
            val answer = ByteArray(10)
            while (found.size < expectTaskResultCount && !interrupted) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) break
                socket.send(DatagramPacket(message, message.size, host, 7001))
                socket.soTimeout = minOf(500L, left).toInt()
                val packet = DatagramPacket(answer, answer.size)
                try {
                    socket.receive(packet)
                } catch (e: SocketTimeoutException) {
                    continue
                }
                if (packet.length != answer.size) continue
                val mac = answer.copyOf(6).joinToString("") { "%02x".format(it) }
                found[mac] = Result(true, false, mac, InetAddress.getByAddress(answer.copyOfRange(6, 10)))
            }
        }
        return when {
            interrupted     -> listOf(Result(false, true, null, null))
            found.isEmpty() -> listOf(Result(false, false, null, null))
            else            -> found.values.toList()
        }
    }

    override fun interrupt() {
        interrupted = true
    }

    private class Result(
        private val suc: Boolean, private val cancelled: Boolean, private val bssid: String?, private val address: InetAddress?
    ) : IEsptouchResult {
        override fun isSuc()          = suc
        override fun isCancelled()    = cancelled
        override fun getBssid()       = bssid
        override fun getInetAddress() = address
    }
}
