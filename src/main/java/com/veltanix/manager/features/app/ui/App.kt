/*
 * Draws the app's Compose screens: a splash screen, the routed main content and a host for one-off
 * effects. App takes the view model and the installed products from Koin and follows the route
 * flow. Its buttons dispatch AppActions, which change the route and so redraw the content.
 * AppSideEffectDialogBoxAndSnackbar collects the effect flow while it stays in the composition. It
 * turns each effect into local dialog or snackbar state.
 */
package com.veltanix.manager.features.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.veltanix.manager.features.app.redux.AppAction
import com.veltanix.manager.features.app.redux.AppEffect
import com.veltanix.manager.features.app.redux.AppRoute
import com.veltanix.manager.features.app.redux.AppViewModel
import com.veltanix.manager.product.InstalledProducts
import com.veltanix.manager.ui_components.dialogBox.DialogBoxBuilder
import com.veltanix.manager.ui_components.dialogBox.DialogBoxStateItem
import com.veltanix.phase_manager.resources.Res
import com.veltanix.phase_manager.resources.app_name
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

@Composable
fun SplashScreen() {
    Box(Modifier.fillMaxSize().background(MaterialTheme.colors.primary), contentAlignment = Alignment.Center) {
        Text(stringResource(Res.string.app_name), style = MaterialTheme.typography.h3, color = MaterialTheme.colors.onPrimary)
    }
}

/** The current route: Home lists the installed products; a product screen names it and goes back. */
@Composable
fun App() {
    val appViewModel = koinInject<AppViewModel>()
    val installed = koinInject<InstalledProducts>()
    // state.value is read once. Its route field is itself a StateFlow, so collecting that field
    // alone follows every route change.
    val route by appViewModel.state.value.route.collectAsState()
    Column(Modifier.fillMaxSize().padding(top = 48.dp, start = 24.dp, end = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Binding route to current gives a stable local, which the smart cast to AppRoute.Product
        // below needs.
        when (val current = route) {
            AppRoute.Home -> {
                Text("Installed products", style = MaterialTheme.typography.h5)
                installed.families.forEach { family ->
                    Button(onClick = { appViewModel.dispatch(AppAction.OpenProduct(family.name)) }) { Text(family.displayName) }
                }
            }
            is AppRoute.Product -> {
                // A family that is not installed still gets a title, by its raw name. For example,
                // Product("x") with no matching family shows x.
                val name = installed.families.firstOrNull { it.name == current.family }?.displayName ?: current.family
                Text(name, style = MaterialTheme.typography.h4)
                Button(onClick = { appViewModel.dispatch(AppAction.GoHome) }) { Text("Home") }
            }
        }
    }
}

/** Shows the app's dialog effects one at a time, and its snackbar lines. */
@Composable
fun AppSideEffectDialogBoxAndSnackbar(effects: Flow<AppEffect>) {
    val snackbarHostState = remember { SnackbarHostState() }
    var dialog by remember { mutableStateOf<DialogBoxStateItem?>(null) }
    // Keyed on effects, so collection restarts only when a different flow is passed in.
    LaunchedEffect(effects) {
        effects.collect { effect ->
            when (effect) {
                is AppEffect.Dialog -> dialog = effect.item
                is AppEffect.Snackbar -> launch { snackbarHostState.showSnackbar(effect.message) }
            }
        }
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) { SnackbarHost(snackbarHostState) }
    // A newer Dialog effect replaces the item being shown. The callback passed to DialogBoxBuilder
    // sets dialog to null, which removes it.
    dialog?.let { DialogBoxBuilder(it) { dialog = null } }
}
