/*
 * Connects incoming links and files to AppViewModel. When it is built, ExternalIntentResolver
 * registers itself as the listener on ExternalUriHandler and ExternalFileHandler. It turns each
 * link or file list into one AppAction and dispatches it. AutoRoutingCoordinator dispatches one
 * opening route when it is started.
 */
package com.veltanix.manager.features.app_navigation.routing

import com.veltanix.manager.features.app.redux.AppAction
import com.veltanix.manager.features.app.redux.AppEffect
import com.veltanix.manager.features.app.redux.AppViewModel
import com.veltanix.manager.product.InstalledProducts
import com.veltanix.manager.ui_components.dialogBox.DialogBoxButton
import com.veltanix.manager.ui_components.dialogBox.DialogBoxStateItem
import com.veltanix.manager.utils.ExternalFileHandler
import com.veltanix.manager.utils.ExternalUriHandler
import java.io.File
import java.net.URI

/**
 * Turns links and files handed to the app into actions: `phasemanager://product/<family>` opens
 * that product, an unknown product is a dialog, and files become a snackbar naming them.
 */
class ExternalIntentResolver(private val appViewModel: AppViewModel, private val installed: InstalledProducts) {
    init {
        // The listeners are set in init, so links and files are handled only once Koin has built
        // this resolver. Building another resolver replaces the listeners.
        ExternalUriHandler.listener = { appViewModel.dispatch(actionForUri(it)) }
        ExternalFileHandler.listener = { appViewModel.dispatch(actionForFiles(it)) }
    }

    fun actionForUri(uri: String): AppAction {
        val family = runCatching { URI(uri) }.getOrNull()
            ?.takeIf { it.host == "product" }
            ?.path?.trim('/')
        return if (installed.families.any { it.name == family }) {
            AppAction.OpenProduct(family!!)
        } else {
            AppAction.Show(
                AppEffect.Dialog(
                    DialogBoxStateItem("Unknown link", "Phase Manager has no page for $uri.", listOf(DialogBoxButton("OK") {})),
                ),
            )
        }
    }

    fun actionForFiles(files: List<File>): AppAction =
        AppAction.Show(AppEffect.Snackbar("Received ${files.joinToString { it.name }}"))
}

/** With exactly one installed product, opens it at start. */
class AutoRoutingCoordinator(private val appViewModel: AppViewModel, private val installed: InstalledProducts) {
    fun start() {
        // With zero families or several, singleOrNull gives null and the app stays on Home.
        installed.families.singleOrNull()?.let { appViewModel.dispatch(AppAction.OpenProduct(it.name)) }
    }
}
