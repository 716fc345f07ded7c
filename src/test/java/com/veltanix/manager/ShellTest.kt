/*
 * Tests the window shell helpers. These are the filter that holds small pointer moves between
 * press and release, the first window bounds, the rendering properties for old macOS, and whether
 * showing a window raises it. mouse builds a MouseEvent from an id, local and screen positions, a
 * button and a mask of held buttons.
 */
package com.veltanix.manager

import com.veltanix.manager.utils.DesktopPlatform
import java.awt.Canvas
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ShellTest {
    private val button1 = InputEvent.getMaskForButton(1)
    private val button3 = InputEvent.getMaskForButton(3)

    private fun mouse(source: Canvas, id: Int, x: Int, y: Int, screenX: Int, screenY: Int, button: Int = 0, held: Int = 0) =
        MouseEvent(source, id, 0L, held, x, y, screenX, screenY, 1, false, button)

    @Test
    fun smallDragIsDroppedAndReleaseMovesOntoPress() {
        val filter = ClickJitterFilter()
        val c = Canvas()
        filter.eventToDispatch(mouse(c, MouseEvent.MOUSE_PRESSED, 10, 10, 110, 110, 1, button1))
        // A drag of 3 by 2 pixels after the press at (10,10) is dropped, so the filter returns
        // null.
        assertNull(filter.eventToDispatch(mouse(c, MouseEvent.MOUSE_DRAGGED, 13, 12, 113, 112, held = button1)))
        val release = filter.eventToDispatch(mouse(c, MouseEvent.MOUSE_RELEASED, 13, 12, 113, 112, 1))!!
        // The release is moved back onto the press point in both local and screen coordinates.
        assertEquals(listOf(10, 10, 110, 110), listOf(release.x, release.y, release.xOnScreen, release.yOnScreen))
    }

    @Test
    fun dragPastSlopLatches() {
        val filter = ClickJitterFilter()
        val c = Canvas()
        filter.eventToDispatch(mouse(c, MouseEvent.MOUSE_PRESSED, 10, 10, 110, 110, 1, button1))
        val drag = mouse(c, MouseEvent.MOUSE_DRAGGED, 13, 13, 113, 113, held = button1)
        // A move of 3 by 3 counts as a drag. Once that has happened, the move back near the press
        // and the release both pass through untouched.
        assertSame(drag, filter.eventToDispatch(drag))
        val back = mouse(c, MouseEvent.MOUSE_DRAGGED, 11, 10, 111, 110, held = button1)
        assertSame(back, filter.eventToDispatch(back))
        val release = mouse(c, MouseEvent.MOUSE_RELEASED, 11, 10, 111, 110, 1)
        assertSame(release, filter.eventToDispatch(release))
    }

    @Test
    fun pressWithAnotherButtonHeldKeepsTheFirstPress() {
        val filter = ClickJitterFilter()
        val c = Canvas()
        filter.eventToDispatch(mouse(c, MouseEvent.MOUSE_PRESSED, 10, 10, 110, 110, 1, button1))
        // Button 3 is pressed while button 1 is still held. Its release is moved onto the first
        // press at (10,10), and a click stays in progress because button 1 is not yet up.
        filter.eventToDispatch(mouse(c, MouseEvent.MOUSE_PRESSED, 12, 11, 112, 111, 3, button1 or button3))
        val release = filter.eventToDispatch(mouse(c, MouseEvent.MOUSE_RELEASED, 12, 11, 112, 111, 3, button1))!!
        assertEquals(10 to 10, release.x to release.y)
        assertTrue(filter.isClickInProgress)
    }

    @Test
    fun releaseOnAnotherSourceIsComparedOnScreen() {
        val filter = ClickJitterFilter()
        filter.eventToDispatch(mouse(Canvas(), MouseEvent.MOUSE_PRESSED, 50, 20, 100, 50, 1, button1))
        // The release comes from another Canvas, so it is compared on screen: 103-100=3 and
        // 52-50=2. It is moved to the press's screen point, and its local point shifts by the same
        // amount, 10-3=7 and 5-2=3.
        val release = filter.eventToDispatch(mouse(Canvas(), MouseEvent.MOUSE_RELEASED, 10, 5, 103, 52, 1))!!
        assertEquals(listOf(7, 3, 100, 50), listOf(release.x, release.y, release.xOnScreen, release.yOnScreen))
    }

    @Test
    fun windowFitClampsAndCenters() {
        // On a 1920 by 1040 area, a 1020 by 700 window is centred at (1920-1020)/2=450 and
        // (1040-700)/2=170. On a 700 by 500 area, it stays 800 by 600 at the origin.
        assertEquals(Rectangle(450, 170, 1020, 700), initialWindowBounds(Rectangle(0, 0, 1920, 1040)))
        assertEquals(Rectangle(0, 0, 800, 600), initialWindowBounds(Rectangle(0, 0, 700, 500)))
    }

    @Test
    fun oldMacosRenderingOnlyBefore1015WithTheLibrary() {
        val app = createTempDirectory().toFile().resolve("app").apply { mkdirs() }
        // The result is empty until libskiko-macos-x64.dylib exists in the Frameworks folder
        // beside the app folder. After that, versions below 10.15, including a bare "10", point
        // skiko.library.path there.
        assertEquals(emptyMap(), oldMacosRenderingProperties("Mac OS X", "10.14.6", app.path))
        val frameworks = app.resolveSibling("Frameworks").apply { mkdirs() }
        File(frameworks, "libskiko-macos-x64.dylib").writeText("")
        assertEquals(mapOf("skiko.library.path" to frameworks.path), oldMacosRenderingProperties("Mac OS X", "10.14.6", app.path))
        assertEquals(mapOf("skiko.library.path" to frameworks.path), oldMacosRenderingProperties("Mac OS X", "10", app.path))
        assertEquals(emptyMap(), oldMacosRenderingProperties("Mac OS X", "10.15", app.path))
        assertEquals(emptyMap(), oldMacosRenderingProperties("Mac OS X", "11", app.path))
        // Another system, or a null app path, gives no properties.
        assertEquals(emptyMap(), oldMacosRenderingProperties("Linux", "10.14", app.path))
        assertEquals(emptyMap(), oldMacosRenderingProperties("Mac OS X", "10.14", null))
    }

    @Test
    fun onlyTheFirstShowOnWindowsIsNotRaised() {
        // On Windows only the first show skips raising the window, while Linux raises it even on
        // the first show.
        assertFalse(raisesOnShow(DesktopPlatform.Windows, isFirstShow = true))
        assertTrue(raisesOnShow(DesktopPlatform.Windows, isFirstShow = false))
        assertTrue(raisesOnShow(DesktopPlatform.Linux, isFirstShow = true))
    }
}
