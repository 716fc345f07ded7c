/*
 * Handles each restore request from another launch by unhiding and unminimizing the window,
 * forwarding any URI and files, and then raising the window, with an extra activation through the
 * macOS API on Mac.
 */
package com.veltanix.manager

import androidx.compose.runtime.MutableState
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.WindowState

import com.veltanix.logger.Logger
import com.veltanix.manager.platform.macos.api.MacosApi
import com.veltanix.manager.ui_components.bringToFront
import com.veltanix.manager.utils.DesktopPlatform
import com.veltanix.manager.utils.ExternalFileHandler
import com.veltanix.manager.utils.ExternalUriHandler
import com.veltanix.manager.utils.RestoreRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * The visibility flag is shared state, so writing true here makes the window show again.
 */
internal class RestoreRequestCollector(
  private val windowState: WindowState,
  private val phaseManagerWindow: ComposeWindow,
  private val scope: CoroutineScope,
  private val isWindowVisible: MutableState<Boolean>
) : FlowCollector<RestoreRequest> {
  override suspend fun emit(request: RestoreRequest) {
    // Show the window again in case it was hidden or minimized.
    isWindowVisible.value = true
    // This runs before the raise, so bringToFront acts on a window that is no longer minimized.
    windowState.isMinimized = false
    // A null URI is skipped, and files are forwarded only when the list is not empty.
    request.uri?.let(ExternalUriHandler::onNewUri)
    if (request.files.isNotEmpty()) ExternalFileHandler.onNewFiles(request.files)
    bringToFront(phaseManagerWindow)
    // The macOS call picks the window by its title.
    if (DesktopPlatform.current.isMacOS()) {
      // Best-effort: a failure is logged so the collector keeps serving later requests.
      scope.runCatching { MacosApi.INSTANCE.bringToFront(phaseManagerWindow.title) }
        .onFailure { Logger.error("Could not activate the app for a restore request", it) }
    }
  }
}
