package com.veltanix.manager.features.server_product_registered

import com.veltanix.manager.features.analytics.AnalyticsManager
import com.veltanix.manager.features.app_exit.CriticalOperation
import com.veltanix.manager.features.app_exit.CriticalOperationGuard
import com.veltanix.manager.features.app_exit.PendingDeviceSaves
import com.veltanix.manager.platform.usb.UsbDevice
import com.veltanix.manager.platform.usb.UsbDevices
import com.veltanix.manager.utils.FileLocations
import java.io.File
import java.util.Properties
import kotlinx.coroutines.CoroutineScope

/** The devices whose firmware differs from the one recorded for them; new devices are not changes. */
fun firmwareChanges(recorded: Map<String, String>, devices: List<UsbDevice>): List<UsbDevice> =
    devices.filter { device -> recorded[device.id]?.let { it != device.firmware } ?: false }

/**
 * Records each USB device's firmware in `product-firmware.properties` in the data folder, and logs
 * `product_firmware_changed` for a device whose firmware differs from the recorded one. The save
 * runs as a critical operation, tracked as a pending device save.
 */
class ProductFirmwareRecorder(
    private val analytics: AnalyticsManager,
    private val guard: CriticalOperationGuard,
    private val pendingDeviceSaves: PendingDeviceSaves,
    private val scope: CoroutineScope,
) {
    fun start() {
        pendingDeviceSaves.track(scope) {
            guard.runCritical(CriticalOperation("Saving device firmware records")) { record() }
        }
    }

    private fun record() {
        val file = File(FileLocations.dataFolder(), "product-firmware.properties")
        val stored = Properties()
        if (file.isFile) file.inputStream().use(stored::load)
        val devices = UsbDevices.list()
        firmwareChanges(stored.stringPropertyNames().associateWith(stored::getProperty), devices).forEach {
            analytics.logEvent(
                "product_firmware_changed",
                mapOf("id" to it.id, "from" to stored.getProperty(it.id), "to" to it.firmware),
            )
        }
        devices.forEach { stored.setProperty(it.id, it.firmware) }
        file.outputStream().use { stored.store(it, "Firmware last seen per device") }
    }
}
