package com.veltanix.manager

import androidx.compose.runtime.MutableState
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.window.WindowState

import com.veltanix.manager.utils.SingleInstanceManager

import kotlinx.coroutines.CoroutineScope

/** Collects the single-instance restore requests. */
suspend fun collectRestoreRequests(
  windowState: WindowState,
  phaseManagerWindow: ComposeWindow,
  scope: CoroutineScope,
  isWindowVisible: MutableState<Boolean>
) = SingleInstanceManager.restoreRequests.collect(
  RestoreRequestCollector(windowState, phaseManagerWindow, scope, isWindowVisible)
)
