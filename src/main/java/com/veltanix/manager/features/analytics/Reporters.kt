/*
 * The background reporters that main starts: each runs once on the app-wide scope and logs its
 * events through AnalyticsManager.
 */
package com.veltanix.manager.features.analytics

import com.veltanix.manager.platform.usb.UsbDevices
import java.lang.management.ManagementFactory
import java.security.KeyStore
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Event `device_inventory`: how many USB devices there are and their ids. */
class AnalyticsDeviceInventoryProvider(private val analytics: AnalyticsManager, private val scope: CoroutineScope) {
    fun start() {
        scope.launch {
            val devices = UsbDevices.list()
            analytics.logEvent("device_inventory", mapOf("count" to devices.size.toString(), "ids" to devices.joinToString(",") { it.id }))
        }
    }
}

/** Event `device_firmware` for each USB device. */
class DeviceFirmwareReporter(private val analytics: AnalyticsManager, private val scope: CoroutineScope) {
    fun start() {
        scope.launch {
            UsbDevices.list().forEach {
                analytics.logEvent("device_firmware", mapOf("id" to it.id, "name" to it.name, "firmware" to it.firmware))
            }
        }
    }
}

/** Event `app_health` with heap use and uptime, at start and then every 15 minutes. */
class RemoteHealthReporter(private val analytics: AnalyticsManager, private val scope: CoroutineScope) {
    fun start() {
        scope.launch {
            while (true) {
                val runtime = Runtime.getRuntime()
                analytics.logEvent(
                    "app_health",
                    mapOf(
                        "heap_used_mb" to ((runtime.totalMemory() - runtime.freeMemory()) shr 20).toString(),
                        "heap_max_mb" to (runtime.maxMemory() shr 20).toString(),
                        "uptime_s" to (ManagementFactory.getRuntimeMXBean().uptime / 1000).toString(),
                    ),
                )
                delay(15.minutes)
            }
        }
    }
}

/** Event `os_trust`: the trust store type in use and how many certificate authorities it holds. */
class OsTrustReporter(private val analytics: AnalyticsManager, private val scope: CoroutineScope) {
    fun start() {
        scope.launch {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            val authorities = factory.trustManagers.filterIsInstance<X509TrustManager>().sumOf { it.acceptedIssuers.size }
            val type = System.getProperty("javax.net.ssl.trustStoreType") ?: KeyStore.getDefaultType()
            analytics.logEvent("os_trust", mapOf("store_type" to type, "ca_count" to authorities.toString()))
        }
    }
}
