/*
 * Turns a CheckForUpdates action into exactly one dialog. dispatch launches check on the given
 * scope. check reads the feed's latest version and compares it with the running one. The resulting
 * DialogBoxStateItem is emitted on effects for a collector to show.
 */
package com.veltanix.manager.features.app_update.redux

import com.veltanix.logger.Logger
import com.veltanix.manager.features.app_update.isNewerVersion
import com.veltanix.manager.features.app_update.loadUpdateFeed
import com.veltanix.manager.features.app_update.runningVersion
import com.veltanix.manager.ui_components.dialogBox.DialogBoxButton
import com.veltanix.manager.ui_components.dialogBox.DialogBoxStateItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonPrimitive

sealed interface AppUpdateAction {
    data object CheckForUpdates : AppUpdateAction
}

/** Checks the update feed and says what it found as a dialog. */
class AppUpdateViewModel(private val json: Json, private val scope: CoroutineScope) {
    /**
     * With no replay and a buffer of eight, emit suspends only when eight results wait for a slow
     * collector. Results emitted while nothing collects are dropped.
     */
    private val effectFlow = MutableSharedFlow<DialogBoxStateItem>(extraBufferCapacity = 8)
    val effects: SharedFlow<DialogBoxStateItem> = effectFlow

    fun dispatch(action: AppUpdateAction) {
        when (action) {
            AppUpdateAction.CheckForUpdates -> scope.launch { effectFlow.emit(check()) }
        }
    }

    private suspend fun check(): DialogBoxStateItem {
        val ok = listOf(DialogBoxButton("OK") {})
        // A missing latest key throws through !!, so it is reported like an unreachable feed.
        // getOrElse returns the failure dialog straight out of check.
        val latest = runCatching { loadUpdateFeed(json)["latest"]!!.jsonPrimitive.content }
            .onFailure { Logger.warn("Could not check for updates: ${it.message}") }
            .getOrElse { return DialogBoxStateItem("Could not check for updates", "The update server could not be reached.", ok) }
        // Equal versions, such as latest 1.1.0 against a running 1.1.0, count as up to date
        // because isNewerVersion returns false on a tie.
        return if (isNewerVersion(latest, runningVersion)) {
            DialogBoxStateItem("Update available", "Phase Manager $latest is available. You have $runningVersion.", ok)
        } else {
            DialogBoxStateItem("Phase Manager is up to date", "You have the latest version, $runningVersion.", ok)
        }
    }
}
