/*
 * The menus that the tray, the dock, the macOS menu bar and the Windows title bar show, as plain
 * groups of rows.
 */
package com.veltanix.manager.ui_components.menu

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.MenuBar
import com.veltanix.manager.features.app_update.runningVersion
import java.awt.Desktop
import java.net.URI
import kotlinx.coroutines.flow.StateFlow

data class MenuRow(val label: String, val action: () -> Unit)

data class MenuGroup(val title: String, val rows: List<MenuRow>)

/** Rows that an installed product adds to the tray menu. */
interface TrayContribution {
    val rows: StateFlow<List<MenuRow>>
}

/** Links to the web, opened in the browser. */
val webLinkActions: List<MenuRow> = listOf(
    MenuRow("Phase Manager website") { Desktop.getDesktop().browse(URI("https://www.veltanix.com")) },
)

/** The tray menu: the products' rows first, then the update check and Exit. */
@Composable
fun rememberTrayMenuGroups(appRows: List<MenuRow>, onCheckForUpdates: () -> Unit, onExit: () -> Unit): List<MenuGroup> =
    remember(appRows, onCheckForUpdates, onExit) {
        listOf(
            MenuGroup("Products", appRows),
            MenuGroup("Phase Manager", listOf(MenuRow("Check for updates", onCheckForUpdates), MenuRow("Exit", onExit))),
        )
    }

@Composable
fun rememberDockMenuGroups(onCheckForUpdates: () -> Unit, onExit: () -> Unit, webLinks: List<MenuRow>): List<MenuGroup> =
    remember(onCheckForUpdates, onExit, webLinks) {
        listOf(
            MenuGroup("Phase Manager", listOf(MenuRow("Check for updates", onCheckForUpdates), MenuRow("Quit", onExit))),
            MenuGroup("Links", webLinks),
        )
    }

/** The Help menu of the title bar and the macOS menu bar. */
@Composable
fun rememberToolMenuGroups(
    onUpdateAvailable: (String) -> Unit,
    onShowUpdateDialog: () -> Unit,
    onCheckForUpdates: () -> Unit,
    webLinks: List<MenuRow>,
): List<MenuGroup> = remember(onUpdateAvailable, onShowUpdateDialog, onCheckForUpdates, webLinks) {
    listOf(
        MenuGroup(
            "Help",
            listOf(
                MenuRow("What's new") { onUpdateAvailable(runningVersion) },
                MenuRow("Software licence", onShowUpdateDialog),
                MenuRow("Check for updates", onCheckForUpdates),
            ) + webLinks,
        ),
    )
}

@Composable
fun FrameWindowScope.AdditionalMacAppMenuBar(groups: List<MenuGroup>) {
    MenuBar {
        groups.forEach { group ->
            Menu(group.title) { group.rows.forEach { Item(it.label, onClick = it.action) } }
        }
    }
}
