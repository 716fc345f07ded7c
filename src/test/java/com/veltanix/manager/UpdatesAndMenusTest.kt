/*
 * Tests the update check and the changelog feed, the tray, dock and tool menus, and the Windows
 * title bar. Each instance points phase.updateFeed at a feed file in a temporary folder, which the
 * tests write or delete to steer the outcome. checkTitle runs one update check and returns the
 * title of the first effect it emits.
 */
package com.veltanix.manager

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.window.FrameWindowScope
import com.veltanix.manager.features.app_wifi.WifiAnalyzer
import com.veltanix.manager.features.os_notifications.NotificationManager
import com.veltanix.manager.ui_components.WindowsTitleBar
import com.veltanix.manager.ui_components.menu.rememberToolMenuGroups
import androidx.compose.ui.test.runComposeUiTest
import com.veltanix.manager.features.app_update.AppUpdateDescription
import com.veltanix.manager.features.app_update.loadAppUpdateDescription
import com.veltanix.manager.features.app_update.redux.AppUpdateAction
import com.veltanix.manager.features.app_update.redux.AppUpdateViewModel
import com.veltanix.manager.features.app_update.runningVersion
import com.veltanix.manager.ui_components.menu.MenuGroup
import com.veltanix.manager.ui_components.menu.MenuRow
import com.veltanix.manager.ui_components.menu.rememberDockMenuGroups
import com.veltanix.manager.ui_components.menu.rememberTrayMenuGroups
import java.io.File
import java.util.Locale
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json

class UpdatesAndMenusTest {
    private val feed = File(createTempDirectory().toFile(), "feed.json").also {
        System.setProperty("phase.updateFeed", it.toURI().toString())
    }

    /**
     * The five-second timeout fails the call instead of hanging when no effect arrives.
     */
    private fun checkTitle(): String = runBlocking {
        val viewModel = AppUpdateViewModel(Json, CoroutineScope(Dispatchers.IO))
        withTimeout(5000) {
            // UNDISPATCHED starts collecting before dispatch, so an effect emitted at once is not
            // missed.
            val effect = async(start = kotlinx.coroutines.CoroutineStart.UNDISPATCHED) { viewModel.effects.first() }
            viewModel.dispatch(AppUpdateAction.CheckForUpdates)
            effect.await().title
        }
    }

    @Test
    fun updateCheckHasThreeOutcomes() {
        // A latest version far above the running one reports an update. One equal to it reports up
        // to date, and a deleted feed reports a failure.
        feed.writeText("""{"latest": "999.0.0", "versions": {}}""")
        assertEquals("Update available", checkTitle())
        feed.writeText("""{"latest": "$runningVersion", "versions": {}}""")
        assertEquals("Phase Manager is up to date", checkTitle())
        feed.delete()
        assertEquals("Could not check for updates", checkTitle())
    }

    @Test
    fun descriptionFallsBackToEnglishAndIsNullForAnUnknownVersion() = runBlocking {
        feed.writeText("""{"latest": "1.1.0", "versions": {"1.1.0": {"en": "Faster", "fr": "Plus rapide"}}}""")
        // French text is used when it exists. German has none, so the English text is used. A
        // version missing from the feed gives null.
        assertEquals(AppUpdateDescription("1.1.0", "Plus rapide"), loadAppUpdateDescription(Locale.FRANCE, "1.1.0", Json))
        assertEquals(AppUpdateDescription("1.1.0", "Faster"), loadAppUpdateDescription(Locale.GERMAN, "1.1.0", Json))
        assertNull(loadAppUpdateDescription(Locale.FRANCE, "0.9.0", Json))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun trayMenuPutsAppRowsFirstInContributionOrder() = runComposeUiTest {
        val rows = listOf(MenuRow("A1") {}, MenuRow("A2") {}, MenuRow("B1") {})
        var tray = emptyList<MenuGroup>()
        var dock = emptyList<MenuGroup>()
        val links = listOf(MenuRow("Site") {})
        setContent {
            tray = rememberTrayMenuGroups(rows, {}, {})
            dock = rememberDockMenuGroups({}, {}, links)
        }
        waitForIdle()
        // In the tray, app rows keep their given order ahead of the fixed update and exit rows. In
        // the dock, the links come last.
        assertEquals(listOf("A1", "A2", "B1", "Check for updates", "Exit"), tray.flatMap { it.rows }.map { it.label })
        assertEquals(listOf("Check for updates", "Quit", "Site"), dock.flatMap { it.rows }.map { it.label })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun windowsTitleBarButtonsAndToolMenuCallTheirActions() = runComposeUiTest {
        val calls = mutableListOf<String>()
        var composeWindow: ComposeWindow? = null
        // The ComposeWindow is built on the Swing event thread and then wrapped in a
        // FrameWindowScope for the title bar.
        javax.swing.SwingUtilities.invokeAndWait { composeWindow = ComposeWindow().apply { title = "Phase Manager" } }
        val scope = object : FrameWindowScope {
            override val window = composeWindow!!
        }
        setContent {
            val groups = rememberToolMenuGroups({ calls += "changelog $it" }, { calls += "licence" }, { calls += "check" }, emptyList())
            scope.WindowsTitleBar(
                true, { calls += "about" }, groups, { calls += "close" }, { calls += "minimise" }, { calls += "maximise" },
                NotificationManager(), WifiAnalyzer(File("/nonexistent")),
            )
        }
        // Each button's click records its action. Opening Help and then What's new asks for the
        // changelog of the running version.
        listOf("About", "Minimise", "Maximise", "Close").forEach { onNodeWithText(it).performClick() }
        onNodeWithText("Help").performClick()
        onNodeWithText("What's new").performClick()
        // Calls are checked in click order, so an extra, missing or reordered callback fails here.
        assertEquals(listOf("about", "minimise", "maximise", "close", "changelog $runningVersion"), calls)
    }
}
