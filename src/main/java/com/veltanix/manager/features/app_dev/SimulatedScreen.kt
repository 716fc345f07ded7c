package com.veltanix.manager.features.app_dev

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

data class SimulatedScreenSize(val width: Int, val height: Int)

/** The phone screen being emulated, first read from `phase.dev.screen=WxH`; null for the real screen. */
object SimulatedScreen {
    var usableSize by mutableStateOf(parse(System.getProperty("phase.dev.screen")))

    fun parse(setting: String?): SimulatedScreenSize? {
        val (width, height) = setting?.split('x')?.mapNotNull { it.trim().toIntOrNull() }?.takeIf { it.size == 2 } ?: return null
        return SimulatedScreenSize(width, height)
    }
}

/** Whether the developer overlays are on (`phase.dev=true`). */
val isDevMode: Boolean get() = System.getProperty("phase.dev").toBoolean()
