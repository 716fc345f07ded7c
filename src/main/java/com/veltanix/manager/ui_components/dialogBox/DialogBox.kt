/*
 * Shows in-app dialogs as a card centred over a full-window overlay. DialogBoxSideEffectHost
 * collects DialogBoxStateItem values from a flow into a queue and shows only the head through
 * DialogBoxBuilder. Pressing any button removes that head, so the next dialog appears. The exit
 * screen uses the same frame but blurs the app behind it with Haze instead of dimming it.
 */
package com.veltanix.manager.ui_components.dialogBox

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.hazeEffect
import kotlinx.coroutines.flow.Flow

data class DialogBoxButton(val label: String, val onClick: () -> Unit)

data class DialogBoxStateItem(val title: String, val text: String, val buttons: List<DialogBoxButton>)

/** Shows [item] over the app; each button runs its action, then dismisses. */
@Composable
fun DialogBoxBuilder(item: DialogBoxStateItem, onDismiss: () -> Unit) {
    /**
     * A black scrim at 40% alpha dims the whole app behind the card.
     */
    DialogFrame(Modifier.background(Color.Black.copy(alpha = 0.4f))) {
        Text(item.title, style = MaterialTheme.typography.h6)
        Text(item.text)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            item.buttons.forEach { button ->
                Button(onClick = { button.onClick(); onDismiss() }) { Text(button.label) }
            }
        }
    }
}

/** Shows each dialog that [effects] sends, one at a time, held back while not [enabled]. */
@Composable
fun DialogBoxSideEffectHost(effects: Flow<DialogBoxStateItem>, enabled: Boolean) {
    // Items pile up here while enabled is false and are shown in arrival order once it turns true.
    val queue = remember { mutableStateListOf<DialogBoxStateItem>() }
    // Keyed on the flow, so collection restarts only when a different flow is passed in.
    LaunchedEffect(effects) { effects.collect { queue.add(it) } }
    // Removal goes by data-class equality and takes the first match, so of two identical queued
    // dialogs each dismissal clears just one.
    if (enabled) queue.firstOrNull()?.let { item -> DialogBoxBuilder(item) { queue.remove(item) } }
}

/** "Closing…" over the app, which [hazeState] blurs. */
@Composable
fun ShowDialogBoxExitingApplication(hazeState: HazeState) {
    // With no tint and zero noise, the effect is a plain 16 dp blur over black.
    DialogFrame(Modifier.hazeEffect(hazeState, HazeStyle(backgroundColor = Color.Black, tint = null, blurRadius = 16.dp, noiseFactor = 0f))) {
        Text("Closing…", style = MaterialTheme.typography.h6)
    }
}

@Composable
private fun DialogFrame(modifier: Modifier, content: @Composable () -> Unit) {
    // fillMaxSize spreads the caller's scrim or blur over the whole window, while the card stays
    // centred and at most 480 dp wide.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Card(elevation = 8.dp, modifier = Modifier.widthIn(max = 480.dp)) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { content() }
        }
    }
}
