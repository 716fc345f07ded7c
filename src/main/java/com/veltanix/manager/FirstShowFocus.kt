/*
 * When the window can really be seen, raises it or leaves the first show to the OS, then records
 * that it has been shown.
 */
package com.veltanix.manager

import androidx.compose.runtime.MutableState
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.WindowState

import com.veltanix.manager.ui_components.bringToFront
import com.veltanix.manager.utils.DesktopPlatform

/**
 * Brings the window to the front once it is configured, visible and not minimized, unless
 * the platform leaves the first show to the OS; records that the window has been shown.
 */
fun focusOnFirstShow(
  windowState: WindowState,
  phaseManagerWindow: ComposeWindow,
  isMacWindowConfigured: MutableState<Boolean>,
  isWindowVisible: MutableState<Boolean>,
  hasShownOnce: MutableState<Boolean>
) {
  // If any condition fails, nothing changes and hasShownOnce stays false, so a later call retries.
  if (
    isMacWindowConfigured.value &&
    isWindowVisible.value &&
    !windowState.isMinimized
  ) {
    // raisesOnShow gets the platform and whether this is the first show.
    if (
      raisesOnShow(
        DesktopPlatform.current,
        !hasShownOnce.value
      )
    ) {
      bringToFront(phaseManagerWindow)
    } else {
      phaseManagerWindow.logFocus("first show, left to Windows")
    }
    // This is set on both branches, so later calls pass false as the first-show argument.
    hasShownOnce.value = true
  }
}
