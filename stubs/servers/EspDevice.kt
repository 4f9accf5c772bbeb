// Stand-in for an ESP device, which is not rebuilt: on 127.0.0.1:7001 it reads the ssid, bssid and
// password from the esptouch replacement's datagram and answers to the sender's port 18266 with
// its 6-byte MAC and its IPv4 address. For the example and the tests only.
package stubs

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException

import kotlin.concurrent.thread

class EspDevice(private val mac: ByteArray) : AutoCloseable {

    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getLoopbackAddress(), 7001))

    @Volatile var ssid     = ""
    @Volatile var bssid    = ""
    @Volatile var password = ""

    init {
        thread(isDaemon = true) {
            val buffer = ByteArray(256)
            while (true) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    socket.receive(packet)
                } catch (e: SocketException) {
                    break
                }
                val length = buffer[0].toInt() and 0xff
                ssid     = String(buffer, 1, length)
                bssid    = buffer.copyOfRange(1 + length, 7 + length).joinToString(":") { "%02x".format(it) }
                password = String(buffer, 7 + length, packet.length - 7 - length)
                val answer = mac + socket.localAddress.address
                socket.send(DatagramPacket(answer, answer.size, packet.address, 18266))
            }
        }
    }

    override fun close() = socket.close()
}
