/*
 * Sets up a macOS window once by styling its title bar and waiting for the content to match the
 * window height, then sets the flag that the first-show focus logic checks.
 */
package com.veltanix.manager

import androidx.compose.runtime.MutableState
import androidx.compose.ui.awt.ComposeWindow

import com.veltanix.manager.ui_components.applyMacTitleBarStyle

/**
 * Applies the macOS title bar style once, waits for the content to reach the window's
 * height, then marks the window as configured.
 */
suspend fun bootstrapMacWindow(
  requiresMacWindowBootstrap: Boolean,
  phaseManagerWindow: ComposeWindow,
  isMacWindowConfigured: MutableState<Boolean>
) {
  // Returns early when setup is not needed or is already done, so the title bar is never restyled.
  if (!requiresMacWindowBootstrap || isMacWindowConfigured.value) return
  applyMacTitleBarStyle(phaseManagerWindow)
  phaseManagerWindow.awaitContentHeight(phaseManagerWindow.height)
  isMacWindowConfigured.value = true
}
