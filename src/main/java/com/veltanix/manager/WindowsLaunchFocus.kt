/*
 * Controls how the window gets focus at launch. raisesOnShow skips raising only on the first show
 * on Windows. focusOnFirstActivation installs a one-shot listener that moves focus into the window
 * once it is activated, and each step is logged through logFocus.
 */
package com.veltanix.manager

import androidx.compose.ui.awt.ComposeWindow

import com.veltanix.logger.Logger
import com.veltanix.manager.utils.DesktopPlatform

import java.awt.Window
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.awt.event.WindowListener

/**
 * Whether the window should be raised when it becomes visible: always, except for the first
 * showing on Windows.
 */
fun raisesOnShow(platform: DesktopPlatform, isFirstShow: Boolean): Boolean =
    !platform.isWindows() || !isFirstShow

/**
 * Adds a listener that logs the window's opening and activation. On the first activation it
 * removes itself and requests focus into the window. Returns the added listener.
 */
fun ComposeWindow.focusOnFirstActivation(): WindowListener {
    val listener = object : WindowAdapter() {
        override fun windowOpened(e: WindowEvent) {
            logFocus("opened")
        }

        override fun windowActivated(e: WindowEvent) {
            logFocus("activated")
            // The listener removes itself before requesting focus, so only the first activation
            // moves focus. Later activations are neither logged nor refocused.
            removeWindowListener(this)
            requestFocusInWindow()
        }
    }
    addWindowListener(listener)
    return listener
}

fun Window.logFocus(event: String) {
    Logger.info("[WindowFocus] $event: active=$isActive focused=$isFocused owner=${focusOwner?.javaClass?.simpleName}")
}
