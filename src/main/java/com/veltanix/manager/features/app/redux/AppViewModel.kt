/*
 * Holds the app-wide locale, theme and route as separate state flows. Every change goes through
 * dispatch, which maps each AppAction onto exactly one flow or onto the effect stream. AppState
 * carries the flows themselves rather than their values, so a reader collects only the field it
 * needs, as App does with route. One-off effects go on a shared flow with no replay, so only
 * collectors active when an effect is emitted ever see it.
 */
package com.veltanix.manager.features.app.redux

import com.veltanix.manager.features.app_theme.AppThemeState
import com.veltanix.manager.ui_components.dialogBox.DialogBoxStateItem
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

data class AppLocaleState(val locale: Locale)

sealed interface AppRoute {
    data object Home : AppRoute
    data class Product(val family: String) : AppRoute
}

data class AppState(
    val appLocaleState: StateFlow<AppLocaleState>,
    val appThemeState: StateFlow<AppThemeState>,
    val route: StateFlow<AppRoute>,
)

/** One-off things the app shows: a dialog or a snackbar line. */
sealed interface AppEffect {
    data class Dialog(val item: DialogBoxStateItem) : AppEffect
    data class Snackbar(val message: String) : AppEffect
}

sealed interface AppAction {
    data class SetLocale(val locale: Locale) : AppAction
    data class SetTheme(val theme: AppThemeState) : AppAction
    data class OpenProduct(val family: String) : AppAction
    data object GoHome : AppAction
    data class Show(val effect: AppEffect) : AppAction
}

/** The app-wide state, changed only through [dispatch]. */
class AppViewModel {
    private val locale = MutableStateFlow(AppLocaleState(Locale.getDefault()))
    private val theme = MutableStateFlow(AppThemeState())
    private val route = MutableStateFlow<AppRoute>(AppRoute.Home)
    /**
     * With no replay and 16 extra slots, tryEmit in dispatch does not suspend. An effect emitted
     * while nobody collects is not kept. While 16 effects already wait for a slow collector,
     * tryEmit returns false and dispatch ignores that result.
     */
    private val effectFlow = MutableSharedFlow<AppEffect>(replay = 0, extraBufferCapacity = 16)

    /**
     * This wrapper never gets a new value. Changes show up inside the flows it holds, not as new
     * AppState emissions.
     */
    val state: StateFlow<AppState> = MutableStateFlow(AppState(locale, theme, route)).asStateFlow()
    val effects: SharedFlow<AppEffect> = effectFlow

    fun dispatch(action: AppAction) {
        when (action) {
            is AppAction.SetLocale -> locale.value = AppLocaleState(action.locale)
            is AppAction.SetTheme -> theme.value = action.theme
            is AppAction.OpenProduct -> route.value = AppRoute.Product(action.family)
            AppAction.GoHome -> route.value = AppRoute.Home
            is AppAction.Show -> effectFlow.tryEmit(action.effect)
        }
    }
}
