/*
 * Stand-in for the native Wi-Fi scanner. On Linux it reads the link quality of the first wireless
 * interface from /proc/net/wireless; elsewhere, or with no wireless interface, there is no signal.
 */
package com.veltanix.manager.features.app_wifi

import java.io.File

class WifiAnalyzer(private val source: File = File("/proc/net/wireless")) {
    /** Link quality of the first wireless interface, or null. */
    fun signalQuality(): Int? = runCatching {
        source.readLines().drop(2).firstOrNull()?.trim()?.split(Regex("\\s+"))?.getOrNull(2)?.trimEnd('.')?.toFloat()?.toInt()
    }.getOrNull()
}
