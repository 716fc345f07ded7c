/*
 * Drives the app dialogs through Compose state and reads which AWT dialogs are showing, by title.
 * A temporary update feed supplies changelog text for two versions, and Koin provides the Json and
 * the view model that the dialogs take.
 */
package com.veltanix.manager

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import com.veltanix.manager.features.app.redux.AppViewModel
import com.veltanix.manager.features.app_theme.AppThemeState
import java.awt.Dialog
import java.awt.Window
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.serialization.json.Json
import org.koin.compose.KoinApplication
import org.koin.dsl.module

class AppDialogsTest {
    /**
     * Only showing windows count, so a dialog that has closed drops out of the list.
     */
    private fun dialogTitles() = Window.getWindows().filter { it.isShowing }.mapNotNull { (it as? Dialog)?.title }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun dialogsShowWhileAskedAndTheChangelogOnlyForTheRequestedVersion() = runComposeUiTest {
        val feed = File(createTempDirectory().toFile(), "feed.json")
        feed.writeText("""{"latest": "1.1.0", "versions": {"1.1.0": {"en": "Faster"}, "1.0.0": {"en": "First"}}}""")
        System.setProperty("phase.updateFeed", feed.toURI().toString())
        var version by mutableStateOf<String?>("1.1.0")
        var about by mutableStateOf(true)
        var licence by mutableStateOf(true)
        setContent {
            KoinApplication(application = { modules(module { single<Json> { Json }; single { AppViewModel() } }) }) {
                AppDialogs(AppThemeState(), about, version, licence, { about = false }, { version = null }, { licence = false })
            }
        }
        // The changelog appears only after the feed is read, so its title is awaited before all
        // three titles are checked.
        waitUntil(timeoutMillis = 5000) { "What's new in 1.1.0" in dialogTitles() }
        assertEquals(setOf("About Phase Manager", "What's new in 1.1.0", "Software licence"), dialogTitles().toSet())
        about = false
        licence = false
        // Switching the version must remove the 1.1.0 changelog at once and then show only the
        // dialog for 1.0.0.
        version = "1.0.0"
        waitForIdle()
        assertFalse("What's new in 1.1.0" in dialogTitles())
        waitUntil(timeoutMillis = 5000) { dialogTitles() == listOf("What's new in 1.0.0") }
        version = null
        // With version set to null, the last open dialog must close.
        waitUntil(timeoutMillis = 5000) { dialogTitles().isEmpty() }
        assertEquals(emptyList(), dialogTitles())
    }
}
