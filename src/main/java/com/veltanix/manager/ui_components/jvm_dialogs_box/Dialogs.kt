/*
 * The app's own dialog windows: About, a version's changelog and the software licences.
 */
package com.veltanix.manager.ui_components.jvm_dialogs_box

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.rememberDialogState
import com.veltanix.manager.features.app_theme.AppThemeState
import com.veltanix.manager.features.app_theme.ui.AppTheme
import com.veltanix.manager.features.app_update.AppUpdateDescription
import com.veltanix.manager.features.app_update.runningVersion
import com.veltanix.manager.utils.readResourceBytes

/**
 * Shows runningVersion, taken from the jar manifest, so it reads 0.0.0 when the manifest sets no
 * version.
 */
@Composable
fun AboutDialog(appThemeState: AppThemeState, onDismissRequest: () -> Unit) =
    TextDialog("About Phase Manager", "Phase Manager\nVersion $runningVersion\n© Veltanix", appThemeState, onDismissRequest)

/** What changed in [version]; a [description] of null says there are no notes for it. */
@Composable
fun ChangelogDialog(
    description: AppUpdateDescription?,
    version: String,
    appThemeState: AppThemeState,
    onDismissRequest: () -> Unit,
) = TextDialog(
    "What's new in $version",
    description?.text ?: "There are no release notes for version $version.",
    appThemeState,
    onDismissRequest,
)

/** The libraries the app ships and their licences. */
@Composable
fun SoftwareLicenceDialog(appThemeState: AppThemeState, onDismissRequest: () -> Unit) {
    // Read and decoded only once while this dialog stays in the composition; decodeToString reads
    // the bytes as UTF-8.
    val text = remember { readResourceBytes("licences.txt").decodeToString() }
    TextDialog("Software licence", text, appThemeState, onDismissRequest)
}

/**
 * The shared body of the three dialogs: a separate window where both the window's close button and
 * the Close button call onDismissRequest, so the caller decides whether it stays open.
 */
@Composable
private fun TextDialog(title: String, text: String, appThemeState: AppThemeState, onDismissRequest: () -> Unit) {
    DialogWindow(onCloseRequest = onDismissRequest, title = title, state = rememberDialogState()) {
        AppTheme(appThemeState) {
            Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // A weight of 1 gives the text all the height above the Close button and makes it
                // scroll, so a long licence text never pushes the button out of the window.
                Text(text, Modifier.weight(1f).verticalScroll(rememberScrollState()))
                Button(onClick = onDismissRequest) { Text("Close") }
            }
        }
    }
}
