/*
 * Opens a developer window whose buttons set SimulatedScreen.usableSize. That value is Compose
 * state, so this label and any other reader recompose when it changes.
 */
package com.veltanix.manager.features.app_dev.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import com.veltanix.manager.features.app_dev.SimulatedScreen
import com.veltanix.manager.features.app_dev.SimulatedScreenSize

/**
 * null stands for the real screen. The other entries are width and height pairs, in that order.
 */
private val SCREEN_CHOICES = listOf(null, SimulatedScreenSize(412, 915), SimulatedScreenSize(1280, 800))

/** A developer window that picks the simulated screen size. */
@Composable
fun DevWindow(onClose: () -> Unit) {
    Window(onCloseRequest = onClose, title = "Developer tools") {
        Column(Modifier.padding(16.dp)) {
            Text("Simulated screen: ${SimulatedScreen.usableSize?.let { "${it.width}x${it.height}" } ?: "real"}")
            // Each button writes its choice directly. The real-screen button writes null, which
            // clears the simulation.
            SCREEN_CHOICES.forEach { size ->
                Button(onClick = { SimulatedScreen.usableSize = size }) {
                    Text(size?.let { "${it.width}x${it.height}" } ?: "Real screen")
                }
            }
        }
    }
}
