/*
 * Stand-in for the USB device library (the native driver layer that enumerates connected Phase
 * devices). It lists the devices written in the file that the `phase.usbDevices` setting names,
 * one line each: `id, vendor:product, name, firmware`. Without the setting there are no devices.
 */
package com.veltanix.manager.platform.usb

import java.io.File

data class UsbDevice(val id: String, val vendorProduct: String, val name: String, val firmware: String) {
    fun describe() = "$id $vendorProduct $name firmware $firmware"
}

object UsbDevices {
    fun list(): List<UsbDevice> {
        val file = System.getProperty("phase.usbDevices")?.let(::File)?.takeIf { it.exists() } ?: return emptyList()
        return file.readLines()
            .map { line -> line.split(',').map { it.trim() } }
            .filter { it.size == 4 && it[0].isNotEmpty() }
            .map { (id, vendorProduct, name, firmware) -> UsbDevice(id, vendorProduct, name, firmware) }
    }
}
