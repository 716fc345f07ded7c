/*
 * Provides two developer-only composables, each of which returns at once unless isDevMode is on.
 * One counts drawn frames and shows the count for each second that passes. The other logs the
 * window's density under the DENSITY tag. Both do their work in a LaunchedEffect, so it starts and
 * stops with the composable.
 */
package com.veltanix.manager.features.app_dev.perf

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.FrameWindowScope
import com.veltanix.logger.Logger
import com.veltanix.manager.features.app_dev.isDevMode

/** With `phase.dev`, shows the frame rate of the last second in the corner. */
@Composable
fun PerfOverlayHost() {
    if (!isDevMode) return
    var framesPerSecond by remember { mutableStateOf(0) }
    LaunchedEffect(Unit) {
        var frames = 0
        // The first frame time only sets the start of the window. Counting begins with the next
        // frame.
        var since = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            frames++
            if (now - since >= 1_000_000_000L) {
                framesPerSecond = frames
                frames = 0
                since = now
            }
        }
    }
    Text("$framesPerSecond fps", Modifier.background(Color.Black).padding(4.dp), color = Color.Yellow)
}

/** With `phase.dev`, logs the window's density whenever it changes. */
@Composable
fun DensityTraceHost(windowScope: FrameWindowScope) {
    if (!isDevMode) return
    val density = LocalDensity.current
    // Keyed on density, so a line is logged on entry and then only when the density value changes.
    LaunchedEffect(density) {
        Logger.custom("DENSITY", "${windowScope.window.title}: density ${density.density}, font scale ${density.fontScale}")
    }
}
