/*
 * Builds the OS tray menu and dock menu from what is installed: each installed product family may
 * register a TrayContribution in Koin under its family name, and the rows those contributions
 * publish are merged into the tray menu. The effects at the end hand both menus to the tray
 * manager, re-send a menu whenever it changes, and release the tray when this composable leaves
 * the composition.
 */
package com.veltanix.manager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import com.veltanix.manager.features.os_context_menu.rememberTrayManager
import com.veltanix.manager.product.InstalledProducts
import com.veltanix.manager.ui_components.menu.TrayContribution
import com.veltanix.manager.ui_components.menu.rememberDockMenuGroups
import com.veltanix.manager.ui_components.menu.rememberTrayMenuGroups
import com.veltanix.manager.ui_components.menu.webLinkActions
import com.veltanix.phase_manager.resources.Res
import com.veltanix.phase_manager.resources.app_name
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.currentKoinScope
import org.koin.core.qualifier.named

/**
 * Builds the system tray / dock menu by merging `TrayContribution` rows from
 * every installed product family.
 */
@Composable
internal fun AppTray(
    onOpenMainWindow: () -> Unit,
    onExitRequest: () -> Unit,
    onCheckForUpdates: () -> Unit,
) {
    val appNameText = stringResource(Res.string.app_name)

    val trayState = rememberTrayManager(onOpenMainWindow)

    // Resolve every installed product's TrayContribution from the Koin scope,
    // looked up by the family name as qualifier.
    val scope = currentKoinScope()
    // The lookup is cached per Koin scope, so InstalledProducts is read once and not again while
    // the scope stays the same. A family with no registered contribution gets null from getOrNull,
    // and mapNotNull drops it.
    val contributions: List<TrayContribution> = remember(scope) {
        val installed = scope.get<InstalledProducts>()
        installed.families.mapNotNull { family ->
            scope.getOrNull<TrayContribution>(named(family.name))
        }
    }

    // Subscribe each contribution's rows flow and flatten them into a single
    // rows list.
    val perProductGroups = contributions.map { it.rows.collectAsState().value }
    // Rows keep contribution order: if family A has two rows and family B has one, the result is
    // A1, A2, B1.
    val appRows = perProductGroups.flatten()

    val trayGroups = rememberTrayMenuGroups(
        appRows,
        onCheckForUpdates,
        onExitRequest,
    )

    // Dock menu carries only the update check, quit and web link rows, not the
    // merged app rows.
    val dockGroups = rememberDockMenuGroups(
        onCheckForUpdates,
        onExitRequest,
        webLinkActions,
    )

    // Keyed only on trayState, so the tray is initialised once per tray manager and a later change
    // of app name does not re-run it.
    LaunchedEffect(trayState) { trayState.initTray(appNameText) }
    // Re-runs whenever trayGroups changes, which happens when any contribution's rows flow emits.
    LaunchedEffect(trayState, trayGroups) { trayState.setMenu(trayGroups) }
    LaunchedEffect(trayState, dockGroups) { trayState.setDockMenu(dockGroups) }
    DisposableEffect(trayState) {
        // Runs when the composable leaves the composition or trayState changes.
        onDispose { trayState.cleanup() }
    }
}
