/*
 * Passes the application scope, analytics manager and pending device saves to onExit, and suspends
 * until that exit sequence returns.
 */
package com.veltanix.manager

import androidx.compose.ui.window.ApplicationScope

import com.veltanix.manager.features.analytics.AnalyticsManager
import com.veltanix.manager.features.app_exit.PendingDeviceSaves

/** Runs the application's exit sequence. */
suspend fun mainWindowExit(
  scope: ApplicationScope,
  analyticsManager: AnalyticsManager,
  pendingDeviceSaves: PendingDeviceSaves
) {
  scope.onExit(analyticsManager, pendingDeviceSaves)
}
