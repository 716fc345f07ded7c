/*
 * Stand-in for the native macOS API binding (app activation through AppKit). Here it raises the
 * AWT frame that has the given title.
 */
package com.veltanix.manager.platform.macos.api

import java.awt.Frame

interface MacosApi {
    fun bringToFront(title: String)

    companion object {
        val INSTANCE: MacosApi = object : MacosApi {
            override fun bringToFront(title: String) {
                Frame.getFrames().filter { it.title == title }.forEach { it.toFront() }
            }
        }
    }
}
