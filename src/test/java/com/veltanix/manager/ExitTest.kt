/*
 * Tests the exit path. The guard refuses to quit while a critical operation runs, the close is
 * reported once, pending device saves are awaited, and onExit cancels a save that never ends.
 * Events are read back from the analytics file in a temporary phase.home.
 */
package com.veltanix.manager

import androidx.compose.ui.window.ApplicationScope
import com.veltanix.manager.features.analytics.AnalyticsManager
import com.veltanix.manager.features.analytics.AnalyticsService
import com.veltanix.manager.features.app_exit.AppCloseReporter
import com.veltanix.manager.features.app_exit.AppCloseTrigger
import com.veltanix.manager.features.app_exit.CriticalOperation
import com.veltanix.manager.features.app_exit.CriticalOperationGuard
import com.veltanix.manager.features.app_exit.PendingDeviceSaves
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class ExitTest {
    private val home = createTempDirectory().toFile().also { System.setProperty("phase.home", it.path) }
    /**
     * Returns an empty list when nothing has been flushed yet, instead of failing on the missing
     * file.
     */
    private fun events() = File(home, "analytics-events.jsonl").takeIf { it.exists() }?.readLines().orEmpty()

    @Test
    fun guardRefusesOnlyWhileAnOperationRuns() = runBlocking {
        val guard = CriticalOperationGuard()
        val operation = CriticalOperation("Saving")
        val release = CompletableDeferred<Unit>()
        val job = launch(Dispatchers.Default) { guard.runCritical(operation) { release.await() } }
        // Polls until the operation is inside runCritical, since the launch runs on another
        // thread.
        while (!guard.refusesQuit()) delay(5)
        assertEquals(operation, guard.blockedQuit.value)
        // Dismissing clears the blocked-quit value while release still holds the operation open.
        guard.dismissBlockedQuit()
        assertNull(guard.blockedQuit.value)
        release.complete(Unit)
        job.join()
        assertFalse(guard.refusesQuit())
        assertNull(guard.blockedQuit.value)
    }

    @Test
    fun closeIsReportedOnceWhateverComesFirst() {
        val analytics = AnalyticsManager(AnalyticsService())
        val reporter = AppCloseReporter()
        // SHUTDOWN comes first, so the later QUIT must be ignored and only one event written.
        reporter.report(analytics, AppCloseTrigger.SHUTDOWN)
        reporter.report(analytics, AppCloseTrigger.QUIT)
        analytics.flush()
        assertEquals(1, events().size)
        assertTrue("\"trigger\":\"SHUTDOWN\"" in events().single())
    }

    @Test
    fun flushAllWaitsForATrackedSave() = runBlocking {
        val saves = PendingDeviceSaves()
        var saved = false
        // The save finishes after 200 ms, so saved being true once flushAll returns shows that
        // flushAll waited for it.
        saves.track(CoroutineScope(Dispatchers.Default)) { delay(200); saved = true }
        saves.flushAll()
        assertTrue(saved)
    }

    @Test
    fun exitCancelsASaveThatNeverEndsAfterFourSeconds() = runBlocking {
        val saves = PendingDeviceSaves()
        // awaitCancellation never returns on its own, so only a cancel can end this save.
        val stuck = saves.track(CoroutineScope(Dispatchers.Default)) { awaitCancellation() }
        val analytics = AnalyticsManager(AnalyticsService())
        var exited = false
        val started = System.nanoTime()
        object : ApplicationScope {
            override fun exitApplication() {
                exited = true
            }
        }.onExit(analytics, saves)
        assertTrue(exited && stuck.isCancelled)
        // The elapsed milliseconds must fall between 4000 and 6000, which is the four-second wait
        // plus up to two seconds of slack.
        assertTrue((System.nanoTime() - started) / 1_000_000 in 4000..6000)
        // onExit reports the close with the QUIT trigger.
        assertTrue("\"trigger\":\"QUIT\"" in events().single())
    }
}
