package com.veltanix.manager.ui_components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.veltanix.logger.Logger
import java.awt.Color
import java.awt.Frame
import java.awt.Window
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.JFrame

/** Shows [window], de-iconified, in front and focused. */
fun bringToFront(window: Frame) {
    window.isVisible = true
    if (window.extendedState and Frame.ICONIFIED != 0) window.extendedState = window.extendedState and Frame.ICONIFIED.inv()
    window.toFront()
    window.requestFocus()
}

/** Logs the window being minimised, restored and activated. */
@Composable
fun WindowLifecycleListener(window: Window) {
    DisposableEffect(window) {
        val listener = object : WindowAdapter() {
            override fun windowIconified(e: WindowEvent) = Logger.info("[Window] minimised")
            override fun windowDeiconified(e: WindowEvent) = Logger.info("[Window] restored")
            override fun windowActivated(e: WindowEvent) = Logger.info("[Window] activated")
        }
        window.addWindowListener(listener)
        onDispose { window.removeWindowListener(listener) }
    }
}

/** Paints black behind the content, so a resize shows no white flash. */
fun applyOpaqueBlackBackground(window: JFrame) {
    if (window.background != Color.BLACK) window.background = Color.BLACK
    window.contentPane.background = Color.BLACK
}

/** Extends the content under a transparent macOS title bar. */
fun applyMacTitleBarStyle(window: JFrame) {
    window.rootPane.putClientProperty("apple.awt.fullWindowContent", true)
    window.rootPane.putClientProperty("apple.awt.transparentTitleBar", true)
}
