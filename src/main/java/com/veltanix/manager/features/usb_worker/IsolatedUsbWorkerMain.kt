package com.veltanix.manager.features.usb_worker

import com.veltanix.manager.platform.usb.UsbDevices

private const val USB_WORKER_FLAG = "--usb-worker"

/** The arguments left for the USB worker when [args] ask for it, else null. */
fun usbWorkerArgs(args: Array<String>): Array<String>? =
    if (USB_WORKER_FLAG in args) args.filter { it != USB_WORKER_FLAG }.toTypedArray() else null

/** The USB worker process: prints each device, one line each, then returns. */
object IsolatedUsbWorkerMain {
    fun main(args: Array<String>) {
        val devices = UsbDevices.list()
        if (devices.isEmpty()) println("No USB devices found.")
        devices.forEach { println(it.describe()) }
    }
}
