/*
 * Derives window sizes and positions from a screen's usable area, which is its bounds minus the
 * insets the toolkit reports. effectiveUsableBounds swaps in an emulated phone's size when one is
 * set, minimumWindowSize clamps that area, and initialWindowBounds centers a window of that
 * minimum size. FitMinimumSizeToScreen ties these to a live window and reapplies the minimum
 * whenever the window changes screens, while screenProperties exports the raw and usable sizes as
 * strings.
 */
package com.veltanix.manager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

import com.veltanix.manager.features.app_dev.SimulatedScreen
import com.veltanix.manager.features.app_dev.SimulatedScreenSize

import java.awt.Dimension
import java.awt.EventQueue
import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.awt.Toolkit
import java.awt.Window
import java.beans.PropertyChangeListener

import kotlin.math.roundToInt

/** The default configuration of the primary display. */
fun defaultScreen(): GraphicsConfiguration =
    GraphicsEnvironment.getLocalGraphicsEnvironment().defaultScreenDevice.defaultConfiguration

/** The screen's bounds minus its chrome — the taskbar/menu bar carved out of [bounds]. */
fun GraphicsConfiguration.usableBounds(): Rectangle {
    // Insets are the space taken by system chrome on each edge. With zero insets the usable area
    // equals the full bounds.
    val insets = Toolkit.getDefaultToolkit().getScreenInsets(this)
    return Rectangle(
        bounds.x + insets.left,
        bounds.y + insets.top,
        bounds.width - insets.left - insets.right,
        bounds.height - insets.top - insets.bottom,
    )
}

/**
 * The size the minimum window is clamped against: the display's [real] usable area, or — when a
 * phone screen is being emulated — that phone's size, placed at the real area's origin.
 */
fun effectiveUsableBounds(real: Rectangle, simulated: SimulatedScreenSize?): Rectangle =
    if (simulated == null) real else Rectangle(real.x, real.y, simulated.width, simulated.height)

/**
 * The window's minimum size, taken from [usable] — the effective screen area — and clamped to
 * between 800×600 and 1020×700.
 */
fun minimumWindowSize(usable: Rectangle): Dimension = Dimension(
    usable.width.coerceIn(800, 1020),
    usable.height.coerceIn(600, 700),
)

/**
 * The window's starting bounds: the minimum window size for [usable], centered within it (never
 * offset to the left of or above the usable area).
 */
fun initialWindowBounds(usable: Rectangle): Rectangle {
    // Same monitor-derived floor as the minimum size, so the initial window is never born below it.
    val min = minimumWindowSize(usable)
    // Example: a usable area of 1920×1040 at the origin gives a 1020×700 window placed at (450,
    // 170). A usable width of 700 gives a minimum width of 800, and the offset of −50 is raised to
    // 0, so the window starts at the left edge and extends past the right one.
    return Rectangle(
        usable.x + ((usable.width - min.width) / 2.0f).roundToInt().coerceAtLeast(0),
        usable.y + ((usable.height - min.height) / 2.0f).roundToInt().coerceAtLeast(0),
        min.width,
        min.height,
    )
}

/** The `screen_` preview properties reflecting the actual usable area of [screen]. */
fun screenProperties(screen: GraphicsConfiguration, screenCount: Int): Map<String, String> {
    val usable = screen.usableBounds()
    // Every value is turned into a string. The scale is the X factor of the default transform, and
    // the width and height come straight from the AWT bounds.
    return mapOf(
        "screen_width_dp" to screen.bounds.width.toString(),
        "screen_height_dp" to screen.bounds.height.toString(),
        "screen_usable_width_dp" to usable.width.toString(),
        "screen_usable_height_dp" to usable.height.toString(),
        "screen_scale" to screen.defaultTransform.scaleX.toString(),
        "screen_count" to screenCount.toString(),
    )
}

/**
 * Keeps the window's minimum size fitted to the effective screen — the usable area of the monitor
 * the window is on, or the emulated phone's size when one is simulated. Applied once when the
 * effect starts, and again whenever the window's `graphicsConfiguration` property changes, i.e. when
 * it moves to another screen.
 */
@Composable
fun FitMinimumSizeToScreen(window: Window) {
    val simulated = SimulatedScreen.usableSize
    DisposableEffect(window, simulated) {
        fun apply() {
            // Read the live configuration each time (chained through the property).
            val real = window.graphicsConfiguration.usableBounds()
            // An emulated phone is clamped too, so a 412×915 phone still yields a minimum of
            // 800×700.
            window.minimumSize = minimumWindowSize(effectiveUsableBounds(real, simulated))
        }

        val listener = PropertyChangeListener {
            // Re-read the bounds on a later EDT turn rather than during the property change itself.
            EventQueue.invokeLater { apply() }
        }

        // The minimum is applied right away, so it holds before any screen change. setSize then
        // shrinks the window to that minimum, because raising the minimum alone would leave a
        // larger window unchanged.
        apply()
        // When a phone is emulated, size the window to exactly its minimum.
        if (simulated != null) window.setSize(window.minimumSize)

        window.addPropertyChangeListener("graphicsConfiguration", listener)
        // The effect is keyed on window and simulated, so a new phone size disposes the old
        // listener before adding a new one, and listeners never pile up.
        onDispose { window.removePropertyChangeListener("graphicsConfiguration", listener) }
    }
}
