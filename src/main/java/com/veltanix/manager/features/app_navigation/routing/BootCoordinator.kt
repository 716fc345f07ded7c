/*
 * Runs the boot step once on the shared scope. It reads the stored preferences and dispatches them
 * to AppViewModel. It then moves the state flow from RUNNING to READY for code that waits on it.
 */
package com.veltanix.manager.features.app_navigation.routing

import com.veltanix.logger.Logger
import com.veltanix.manager.features.app.redux.AppAction
import com.veltanix.manager.features.app.redux.AppViewModel
import com.veltanix.manager.features.app_theme.AppThemeState
import com.veltanix.manager.utils.FileLocations
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

enum class BootState { RUNNING, READY }

/**
 * Boots the app: applies the stored preferences (`preferences.json` in the data folder, with
 * `locale` as a language tag and `theme` as `dark` or `light`), then turns READY.
 */
class BootCoordinator(
    private val appViewModel: AppViewModel,
    private val json: Json,
    private val scope: CoroutineScope,
) {
    private val bootState = MutableStateFlow(BootState.RUNNING)
    val state: StateFlow<BootState> = bootState

    fun start() {
        scope.launch {
            // Any failure is logged and then skipped: an unreadable file, bad JSON, or a locale or
            // theme that is not a plain value. READY is therefore set in every case, and boot
            // never stalls on bad preferences.
            runCatching { loadPreferences() }.onFailure { Logger.error("Could not read the stored preferences", it) }
            bootState.value = BootState.READY
        }
    }

    private fun loadPreferences() {
        val file = FileLocations.preferencesFile()
        // With no file, the defaults stay: the locale from Locale.getDefault() and a default
        // AppThemeState.
        if (!file.isFile) return
        val preferences = json.parseToJsonElement(file.readText()).jsonObject
        preferences["locale"]?.jsonPrimitive?.content?.let {
            appViewModel.dispatch(AppAction.SetLocale(Locale.forLanguageTag(it)))
        }
        preferences["theme"]?.jsonPrimitive?.content?.let {
            // Any value other than exactly dark, such as light or Dark, gives isDark = false.
            appViewModel.dispatch(AppAction.SetTheme(AppThemeState(isDark = it == "dark")))
        }
    }
}
