/*
 * Tests analytics buffering, firmware-change detection, and the USB worker's argument handling and
 * printed output. Each instance points the phase.home property at a fresh temporary folder, so the
 * events file and the device list are written there.
 */
package com.veltanix.manager

import com.veltanix.manager.features.analytics.AnalyticsManager
import com.veltanix.manager.features.analytics.AnalyticsService
import com.veltanix.manager.features.server_product_registered.firmwareChanges
import com.veltanix.manager.features.usb_worker.IsolatedUsbWorkerMain
import com.veltanix.manager.features.usb_worker.usbWorkerArgs
import com.veltanix.manager.platform.usb.UsbDevice
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull

class AnalyticsTest {
    private val home = createTempDirectory().toFile().also { System.setProperty("phase.home", it.path) }

    @Test
    fun eventsReachTheServiceOnFlushOnly() {
        val analytics = AnalyticsManager(AnalyticsService())
        val file = File(home, "analytics-events.jsonl")
        analytics.logEvent("device_inventory", mapOf("count" to "2"))
        // Nothing is written before flush, so logEvent on its own must leave the file absent.
        assertFalse(file.exists())
        analytics.flush()
        // Cutting each line before "time" drops the timestamp, which varies; exactly one line must
        // exist, and the event name must come first in it.
        assertEquals(listOf("""{"event":"device_inventory","""), file.readLines().map { it.substringBefore("\"time\"") })
        assertEquals("""{"count":"2"}}""", file.readLines().single().substringAfter("\"props\":"))
    }

    @Test
    fun onlyAChangedFirmwareOfAKnownDeviceCounts() {
        val a = UsbDevice("A", "1:2", "Controller", "2.0")
        val b = UsbDevice("B", "1:3", "Sensor", "1.0")
        val c = UsbDevice("C", "1:4", "New", "1.0")
        // A changed from the stored 1.0 to 2.0 and counts. B is still 1.0. C has no stored
        // version, so it is new rather than changed.
        assertEquals(listOf(a), firmwareChanges(mapOf("A" to "1.0", "B" to "1.0"), listOf(a, b, c)))
    }

    @Test
    fun usbWorkerFlagIsTakenOut() {
        // The --usb-worker flag is removed and the other arguments are kept; without the flag the
        // result is null.
        assertContentEquals(arrayOf("--x"), usbWorkerArgs(arrayOf("--usb-worker", "--x")))
        assertNull(usbWorkerArgs(arrayOf("--x")))
    }

    @Test
    fun usbWorkerPrintsEachDeviceOfTheFile() {
        // The second line is malformed, so only the first device is expected in the output.
        val devices = File(home, "devices.txt").apply { writeText("PE-1, 1a86:7523, Controller, 2.1.0\nbroken line\n") }
        System.setProperty("phase.usbDevices", devices.path)
        val out = ByteArrayOutputStream()
        val original = System.out
        System.setOut(PrintStream(out, true))
        // The finally block restores stdout and clears the property even if main throws, so later
        // tests see neither.
        try {
            IsolatedUsbWorkerMain.main(emptyArray())
        } finally {
            System.setOut(original)
            System.clearProperty("phase.usbDevices")
        }
        assertEquals("PE-1 1a86:7523 Controller firmware 2.1.0", out.toString().trim())
    }
}
