/*
 * Puts the app icon into the OS system tray and fills the tray and dock menus from MenuGroup
 * lists, turning each group into AWT menu items with separators between them. Every public call is
 * queued onto the AWT event thread, so the calls run in the order they are made. setMenu only
 * takes effect after initTray has added the icon, and cleanup removes it again.
 * rememberTrayManager keeps one instance per composition while routing clicks to the newest
 * onOpen.
 */
package com.veltanix.manager.features.os_context_menu

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.veltanix.logger.Logger
import com.veltanix.manager.ui_components.PhaseIcon
import com.veltanix.manager.ui_components.menu.MenuGroup
import com.veltanix.manager.utils.readResourceBytes
import java.awt.EventQueue
import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.Taskbar
import java.awt.TrayIcon
import javax.imageio.ImageIO

/** The app's icon and menu in the OS tray, and its dock menu; where either is unsupported it logs and does nothing. */
class TrayManager(private val onOpen: () -> Unit) {
    /**
     * Set only after the tray accepts the icon; while it is null, setMenu has nothing to attach
     * to.
     */
    private var trayIcon: TrayIcon? = null

    fun initTray(name: String) = onAwt {
        if (!SystemTray.isSupported()) return@onAwt Logger.warn("The system tray is not supported here.")
        val image = ImageIO.read(readResourceBytes(PhaseIcon.PHASE_APP_ICON.path).inputStream())
        val icon = TrayIcon(image, name).apply {
            isImageAutoSize = true
            addActionListener { onOpen() }
        }
        runCatching { SystemTray.getSystemTray().add(icon) }
            .onSuccess { trayIcon = icon }
            .onFailure { Logger.warn("Could not add the tray icon: ${it.message}") }
    }

    fun setMenu(groups: List<MenuGroup>) = onAwt { trayIcon?.popupMenu = popupOf(groups) }

    fun setDockMenu(groups: List<MenuGroup>) = onAwt {
        if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.MENU)) {
            Taskbar.getTaskbar().menu = popupOf(groups)
        } else {
            Logger.info("No dock menu on this platform.")
        }
    }

    fun cleanup() = onAwt {
        trayIcon?.let { SystemTray.getSystemTray().remove(it) }
        trayIcon = null
    }

    private fun popupOf(groups: List<MenuGroup>) = PopupMenu().apply {
        // Empty groups are dropped before indexing, so no separator leads the menu or appears
        // twice.
        groups.filter { it.rows.isNotEmpty() }.forEachIndexed { index, group ->
            if (index > 0) addSeparator()
            group.rows.forEach { row -> add(MenuItem(row.label).apply { addActionListener { row.action() } }) }
        }
    }

    private fun onAwt(block: () -> Unit) = EventQueue.invokeLater(block)
}

@Composable
fun rememberTrayManager(onOpen: () -> Unit): TrayManager {
    // The remembered manager is built only once; reading the updated state keeps its click handler
    // calling the latest onOpen.
    val currentOnOpen = rememberUpdatedState(onOpen)
    return remember { TrayManager { currentOnOpen.value() } }
}
