package com.veltanix.manager.ui_components.window

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Lets content put the window in fullscreen and back: [enter] switches it and keeps the restore
 * action that [enter] returned, [exit] runs it. [isFullscreen] follows every placement change
 * reported through [onWindowChanged], also those made outside the request, which drop the restore.
 */
class WindowFullscreenRequest(private val isOnNow: () -> Boolean, private val enterFullscreen: () -> () -> Unit) {
    private var restore: (() -> Unit)? = null

    var isFullscreen by mutableStateOf(false)
        private set

    fun isOn(): Boolean = isOnNow()

    fun enter() {
        if (!isOn()) restore = enterFullscreen()
    }

    fun exit() {
        restore?.invoke()
        restore = null
    }

    fun onWindowChanged(isOn: Boolean) {
        isFullscreen = isOn
        if (!isOn) restore = null
    }
}

val LocalWindowFullscreen = staticCompositionLocalOf<WindowFullscreenRequest?> { null }
