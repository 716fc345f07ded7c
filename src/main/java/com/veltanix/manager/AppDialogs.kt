/*
 * Shows the about, changelog and software licence dialogs, each driven by a caller-supplied flag
 * or version and closed through its own dismiss callback. The changelog text is loaded
 * asynchronously for a version and locale, so that dialog appears only once loading finishes. Koin
 * supplies the JSON parser and view model, and the view model supplies the locale.
 */
package com.veltanix.manager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.veltanix.manager.features.app.redux.AppViewModel
import com.veltanix.manager.features.app_theme.AppThemeState
import com.veltanix.manager.features.app_update.loadAppUpdateDescription
import com.veltanix.manager.ui_components.jvm_dialogs_box.AboutDialog
import com.veltanix.manager.ui_components.jvm_dialogs_box.ChangelogDialog
import com.veltanix.manager.ui_components.jvm_dialogs_box.SoftwareLicenceDialog
import kotlinx.serialization.json.Json
import org.koin.compose.koinInject

@Composable
fun AppDialogs(
    appThemeState: AppThemeState,
    showAbout: Boolean,
    changelogVersion: String?,
    showSoftwareLicence: Boolean,
    onDismissAbout: () -> Unit,
    onDismissChangelog: () -> Unit,
    onDismissSoftwareLicence: () -> Unit,
) {
    val json = koinInject<Json>()
    val vm = koinInject<AppViewModel>()
    // Collected with lifecycle awareness, so a locale change recomposes and restarts the changelog
    // load below.
    val appLocaleState by vm.state.value.appLocaleState.collectAsStateWithLifecycle()

    val locale = appLocaleState.locale

    // Restarts whenever the version or locale changes and starts at null, so requesting version
    // 2.1 shows nothing until its description arrives.
    val loadedChangelog by produceState<LoadedChangelog?>(initialValue = null, changelogVersion, locale) {
        // A null version resets the value to null, which hides the dialog.
        value = changelogVersion?.let { version ->
            LoadedChangelog(
                version = version,
                description = loadAppUpdateDescription(
                    locale = locale,
                    targetVersion = version,
                    json = json,
                ),
            )
        }
    }

    if (showAbout){
        AboutDialog(
            appThemeState = appThemeState,
            onDismissRequest = onDismissAbout,
        )
    }

    // Only show a changelog that matches the currently requested version
    loadedChangelog
        ?.takeIf { it.version == changelogVersion }
        ?.let { changelog ->
            ChangelogDialog(
                description = changelog.description,
                version = changelog.version,
                appThemeState = appThemeState,
                onDismissRequest = onDismissChangelog,
            )
        }

    // The flags are checked independently, so more than one dialog can be open at once.
    if (showSoftwareLicence){
        SoftwareLicenceDialog(
            appThemeState = appThemeState,
            onDismissRequest = onDismissSoftwareLicence,
        )
    }
}
