/*
 * Checks three window helpers: key handlers run newest first, and a handler that consumes the key
 * stops the rest; fullscreen exit restores the earlier placement only when nothing outside changed
 * it; a simulated screen size replaces the usable bounds.
 */
package com.veltanix.manager

import androidx.compose.ui.input.key.KeyEvent
import com.veltanix.manager.features.app_dev.SimulatedScreen
import com.veltanix.manager.ui_components.keyboard.WindowKeyHandlers
import com.veltanix.manager.ui_components.window.WindowFullscreenRequest
import java.awt.Rectangle
import java.awt.event.KeyEvent as AwtKeyEvent
import javax.swing.JPanel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class WindowPlumbingTest {
    @Test
    fun newestKeyHandlerFirstAndConsumingStopsTheRest() {
        val handlers = WindowKeyHandlers()
        val seen = mutableListOf<String>()
        handlers.register { seen += "old"; false }
        val removeNew = handlers.register { seen += "new"; true }
        val event = KeyEvent(AwtKeyEvent(JPanel(), AwtKeyEvent.KEY_PRESSED, 0L, 0, AwtKeyEvent.VK_F, 'f'))
        assertTrue(handlers.dispatch(event))
        assertEquals(listOf("new"), seen)
        removeNew()
        assertFalse(handlers.dispatch(event))
        assertEquals(listOf("new", "old"), seen)
    }

    @Test
    fun fullscreenRestoresThePlacementUnlessChangedOutside() {
        var placement = "Maximized"
        // The first lambda reports fullscreen; the second enters it and returns the undo, which
        // restores the saved placement.
        val request = WindowFullscreenRequest({ placement == "Fullscreen" }) {
            val saved = placement
            placement = "Fullscreen"
            ({ placement = saved })
        }
        request.enter()
        request.onWindowChanged(true)
        assertTrue(request.isOn() && request.isFullscreen)
        request.exit()
        assertEquals("Maximized", placement)

        request.enter()
        // Changing placement outside and reporting false makes exit leave "Floating" alone.
        placement = "Floating"
        request.onWindowChanged(false)
        assertFalse(request.isFullscreen)
        request.exit()
        assertEquals("Floating", placement)
    }

    @Test
    fun simulatedScreenSettingFeedsTheUsableBounds() {
        // Parsing "412x915" keeps the origin 5,6 but swaps in the phone size.
        val phone = effectiveUsableBounds(Rectangle(5, 6, 1920, 1080), SimulatedScreen.parse("412x915"))
        assertEquals(Rectangle(5, 6, 412, 915), phone)
        assertEquals(java.awt.Dimension(800, 700), minimumWindowSize(phone))
        // An unparseable setting leaves the bounds as given.
        assertEquals(Rectangle(0, 0, 1920, 1080), effectiveUsableBounds(Rectangle(0, 0, 1920, 1080), SimulatedScreen.parse("oops")))
    }
}
