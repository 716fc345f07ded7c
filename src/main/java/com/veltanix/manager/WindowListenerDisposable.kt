/*
 * Serves as the result of a DisposableEffect, so disposing it unregisters the listener that was
 * added to the window.
 */
package com.veltanix.manager

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.awt.ComposeWindow

import java.awt.event.WindowListener

/**
 * Pairs a registered AWT [listener] with the [phaseManagerWindow] it was added to so the dispose
 * can remove it once the surrounding `DisposableEffect` disposes.
 */
class WindowListenerDisposable(
  private val listener: WindowListener?,
  private val phaseManagerWindow: ComposeWindow
) : DisposableEffectResult {
  override fun dispose() {
    // A null listener means none was registered, so dispose then does nothing.
    listener?.let { phaseManagerWindow.removeWindowListener(it) }
  }
}
