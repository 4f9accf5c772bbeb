// Replacement for Espressif's esptouch library (not served here): the members RNEsptouchModule calls.
package com.espressif.iot.esptouch

import java.net.InetAddress

interface IEsptouchTask {
    fun setPackageBroadcast(broadcast: Boolean)
    fun executeForResults(expectTaskResultCount: Int): List<IEsptouchResult>
    fun interrupt()
}

interface IEsptouchResult {
    fun isSuc(): Boolean
    fun isCancelled(): Boolean
    fun getBssid(): String?
    fun getInetAddress(): InetAddress?
}
