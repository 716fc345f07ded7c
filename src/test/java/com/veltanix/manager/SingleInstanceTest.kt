/*
 * Tests handing work to the running instance, splitting launch arguments into a link and files,
 * the own-link check, and a link offered before any listener is set.
 */
package com.veltanix.manager

import com.veltanix.manager.utils.ExternalUriHandler
import com.veltanix.manager.utils.RestoreRequest
import com.veltanix.manager.utils.SingleInstanceManager
import com.veltanix.manager.utils.isOwnLink
import com.veltanix.manager.utils.launchRequest
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

class SingleInstanceTest {
    @Test
    fun secondAcquireHandsItsLinkAndFilesToTheFirst() = runBlocking {
        System.setProperty("phase.home", createTempDirectory().toString())
        // Collection starts before acquire, and yield lets it subscribe first. The shared flow has
        // no replay, so a request emitted earlier would be missed.
        val received = async { withTimeout(5000) { SingleInstanceManager.restoreRequests.first() } }
        yield()
        assertTrue(SingleInstanceManager.acquire(null, emptyList()))
        val file = File("/tmp/settings.cfg")
        // The second acquire finds the lock held, sends its own link and file over the loopback
        // port, and returns false.
        assertFalse(SingleInstanceManager.acquire("phasemanager://product/phaseessential", listOf(file)))
        assertEquals(RestoreRequest("phasemanager://product/phaseessential", listOf(file)), received.await())
    }

    @Test
    fun launchArgumentsSplitIntoLinkAndFiles() {
        val request = launchRequest(listOf("--flag", "phasemanager://product/x", "notes.txt"))
        assertEquals("phasemanager://product/x", request.uri)
        assertEquals(listOf(File("notes.txt").absoluteFile), request.files)
        assertNull(launchRequest(listOf("a.txt")).uri)
    }

    @Test
    fun onlyThePhasemanagerSchemeIsOwn() {
        assertTrue(isOwnLink("PhaseManager://product/x"))
        // The scheme here is https, even though the path contains phasemanager. The text "not a
        // uri" fails to parse, so it gives false.
        assertFalse(isOwnLink("https://example.org/phasemanager"))
        assertFalse(isOwnLink("not a uri"))
    }

    @Test
    fun uriSentBeforeAListenerReachesItOnce() {
        val seen = mutableListOf<String>()
        ExternalUriHandler.listener = null
        ExternalUriHandler.onNewUri("phasemanager://product/early")
        // The early link is held and handed to the first listener. The second listener finds
        // nothing held, so the early link appears once.
        ExternalUriHandler.listener = { seen += it }
        ExternalUriHandler.listener = { seen += it }
        ExternalUriHandler.onNewUri("phasemanager://product/later")
        assertEquals(listOf("phasemanager://product/early", "phasemanager://product/later"), seen)
    }
}
