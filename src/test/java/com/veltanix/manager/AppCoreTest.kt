/*
 * Tests start-up and core routing. Boot applies stored preferences, reset markers in the data
 * folder are consumed once, a plugin worker is chosen from arguments, and links and files are
 * turned into actions. phase.home points at a temporary folder for each instance, so every file
 * these tests write lives there.
 */
package com.veltanix.manager

import com.veltanix.manager.features.app.redux.AppAction
import com.veltanix.manager.features.app.redux.AppEffect
import com.veltanix.manager.features.app.redux.AppViewModel
import com.veltanix.manager.features.app_database.DatabaseResets
import com.veltanix.manager.features.app_navigation.routing.BootCoordinator
import com.veltanix.manager.features.app_navigation.routing.BootState
import com.veltanix.manager.features.app_navigation.routing.ExternalIntentResolver
import com.veltanix.manager.features.app_theme.AppThemeState
import com.veltanix.manager.generated.enabledProductPlugins
import com.veltanix.manager.product.InstalledProducts
import com.veltanix.manager.product.workerFor
import com.veltanix.manager.utils.FileLocations
import java.io.File
import java.util.Locale
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json

class AppCoreTest {
    private val home = createTempDirectory().toFile().also { System.setProperty("phase.home", it.path) }

    @Test
    fun bootAppliesStoredLocaleAndThemeThenIsReady() = runBlocking {
        // A stored French locale and dark theme, which boot is expected to load before it reports
        // READY.
        FileLocations.preferencesFile().writeText("""{"locale": "fr-FR", "theme": "dark"}""")
        val appViewModel = AppViewModel()
        val boot = BootCoordinator(appViewModel, Json, CoroutineScope(Dispatchers.IO))
        // State is RUNNING before start. The wait below fails after five seconds if READY never
        // comes.
        assertEquals(BootState.RUNNING, boot.state.value)
        boot.start()
        withTimeout(5000) { boot.state.first { it == BootState.READY } }
        assertEquals(Locale.FRANCE, appViewModel.state.value.appLocaleState.value.locale)
        assertEquals(AppThemeState(isDark = true), appViewModel.state.value.appThemeState.value)
    }

    @Test
    fun pendingDataResetClearsPreferencesAndCacheOnce() {
        FileLocations.preferencesFile().writeText("{}")
        File(FileLocations.cacheFolder(), "blob").apply { parentFile.mkdirs() }.writeText("x")
        // With no marker file, consume returns false and leaves the preferences in place.
        assertFalse(FileLocations.consumePendingDataReset())
        assertTrue(FileLocations.preferencesFile().exists())
        // Writing the marker requests a reset. Consuming it deletes the preferences and the cache,
        // and because the marker is used up, a second call returns false.
        File(home, "pending-data-reset").writeText("")
        assertTrue(FileLocations.consumePendingDataReset())
        assertFalse(FileLocations.preferencesFile().exists() || FileLocations.cacheFolder().exists())
        assertFalse(FileLocations.consumePendingDataReset())
    }

    @Test
    fun databaseResetIsTakenOnce() {
        // The reason is read without its trailing newline. The second take returns null because
        // the first one consumed the file.
        File(home, "database-reset").writeText("corrupt index\n")
        assertEquals("corrupt index", DatabaseResets.take()?.reason)
        assertNull(DatabaseResets.take())
    }

    @Test
    fun workerForPicksThePluginWorker() {
        // Only the plugin's own worker flag selects a worker; --usb-worker matches no plugin here.
        assertNotNull(workerFor(enabledProductPlugins, arrayOf("--phaseessential-worker")))
        assertNull(workerFor(enabledProductPlugins, arrayOf("--usb-worker")))
    }

    @Test
    fun ownLinksResolveToRoutes() {
        val resolver = ExternalIntentResolver(AppViewModel(), InstalledProducts(enabledProductPlugins))
        assertEquals(AppAction.OpenProduct("phaseessential"), resolver.actionForUri("phasemanager://product/phaseessential"))
        // An unknown product becomes a Show action carrying a dialog instead of OpenProduct.
        assertIs<AppEffect.Dialog>(assertIs<AppAction.Show>(resolver.actionForUri("phasemanager://product/nothing")).effect)
        val files = assertIs<AppAction.Show>(resolver.actionForFiles(listOf(File("/tmp/a.cfg"), File("b.txt"))))
        // Each file is named by the last part of its path, and the names are joined with commas.
        assertEquals(AppEffect.Snackbar("Received a.cfg, b.txt"), files.effect)
    }
}
