/*
 * Sealed set of outcomes for one mouse event, so a when over it covers Forward, Drop and MoveTo
 * without an else branch.
 */
package com.veltanix.manager

/**
 * Verdict for a mouse event:
 *  - [Forward] — dispatch the event normally.
 *  - [Drop] — swallow the event entirely.
 *  - [MoveTo] — re-dispatch the event at the given position.
 *
 * [MoveTo.x]/[MoveTo.y] are in the event source's coordinates,
 * [MoveTo.xOnScreen]/[MoveTo.yOnScreen] are the same point in screen coordinates.
 */
sealed interface ClickJitterDecision {
    data object Forward : ClickJitterDecision
    data object Drop : ClickJitterDecision
    data class MoveTo(val x: Int, val y: Int, val xOnScreen: Int, val yOnScreen: Int) : ClickJitterDecision
}
