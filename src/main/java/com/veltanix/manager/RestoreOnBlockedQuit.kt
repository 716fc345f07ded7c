/*
 * Turns a quit attempt that a critical operation blocked into a request to show the window again.
 */
package com.veltanix.manager

import androidx.compose.runtime.State

import com.veltanix.manager.features.app_exit.CriticalOperation
import com.veltanix.manager.utils.SingleInstanceManager

/** Publishes a restore request while a quit is blocked by a critical operation. */
fun restoreOnBlockedQuit(blockedQuit: State<CriticalOperation?>) {
  // Null means nothing blocked the quit, so no request is published.
  if (blockedQuit.value != null) SingleInstanceManager.publishRestoreRequest()
}
