package com.veltanix.manager

/**
 * One pointer sample: the pointer's position within the window and on screen, together with the
 * [source] it came from.
 */
data class PointerSample(val x: Int, val y: Int, val xOnScreen: Int, val yOnScreen: Int, val source: Any?)
