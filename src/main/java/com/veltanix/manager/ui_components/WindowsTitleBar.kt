/*
 * Draws a 36 dp title bar for an undecorated window. It holds one dropdown button per menu group,
 * a draggable area showing the window title, the notification count and the Wi-Fi signal, then
 * About and the window buttons. Every action comes from the caller's callbacks, and the bar itself
 * keeps only each dropdown's open flag.
 */
package com.veltanix.manager.ui_components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.FrameWindowScope
import com.veltanix.manager.features.app_wifi.WifiAnalyzer
import com.veltanix.manager.features.os_notifications.NotificationManager
import com.veltanix.manager.ui_components.menu.MenuGroup

/** The title bar drawn on the undecorated window on Windows: menus, status, About and the window buttons. */
@Composable
fun FrameWindowScope.WindowsTitleBar(
    isFloating: Boolean,
    onAbout: () -> Unit,
    groups: List<MenuGroup>,
    onClose: () -> Unit,
    onMinimize: () -> Unit,
    onMaximize: () -> Unit,
    notifications: NotificationManager,
    wifi: WifiAnalyzer,
) {
    // Collecting the StateFlow recomposes the bar whenever the posted list changes, so the count
    // stays current.
    val posted by notifications.notifications.collectAsState()
    // The signal is read once per WifiAnalyzer instance and then kept; it is not read again while
    // the same analyzer is passed in.
    val signal = remember(wifi) { wifi.signalQuality() }
    Surface(elevation = 4.dp, modifier = Modifier.fillMaxWidth().height(36.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            groups.forEach { TitleBarMenu(it) }
            // A weight of 1 gives this area all the space the buttons leave, and only this area
            // moves the window when dragged.
            WindowDraggableArea(Modifier.weight(1f)) {
                Text(window.title, Modifier.padding(horizontal = 12.dp), style = MaterialTheme.typography.subtitle2)
            }
            Text("Notifications: ${posted.size}", Modifier.padding(horizontal = 8.dp))
            Text(signal?.let { "Wi-Fi: $it" } ?: "Wi-Fi: none", Modifier.padding(horizontal = 8.dp))
            TextButton(onClick = onAbout) { Text("About") }
            TextButton(onClick = onMinimize) { Text("Minimise") }
            // The label reads Maximise while isFloating is true and Restore otherwise, and the
            // same onMaximize runs in both cases.
            TextButton(onClick = onMaximize) { Text(if (isFloating) "Maximise" else "Restore") }
            TextButton(onClick = onClose) { Text("Close") }
        }
    }
}

@Composable
private fun TitleBarMenu(group: MenuGroup) {
    // The open flag is remembered per menu, so each group's dropdown opens and closes on its own.
    var expanded by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { expanded = true }) { Text(group.title) }
        DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
            // Each pick collapses the dropdown before running the row's action, so the menu is
            // already closed even if the action throws.
            group.rows.forEach { row ->
                DropdownMenuItem(onClick = { expanded = false; row.action() }) { Text(row.label) }
            }
        }
    }
}
