/*
 * Tracks one press and decides, for each pointer event, whether to pass it on, drop it or move it,
 * so that small jitter between press and release still counts as a click. A press records its
 * sample. Drags within slopPx of it are dropped until one goes past that limit and latches the
 * gesture into a real drag. A release is snapped back onto the press point unless the gesture is
 * latched. Plain moves and a final release clear the state.
 */
package com.veltanix.manager

class ClickJitterFilter(private val slopPx: Int = 4) {
    // Holds back small pointer movement between press and release so that the press stays a click.
    private var press: PointerSample? = null
    private var latched = false

    val isClickInProgress: Boolean
        get() = press != null && !latched

    fun decide(kind: PointerEventKind, at: PointerSample, otherButtonsDown: Boolean): ClickJitterDecision =
        when (kind) {
            PointerEventKind.PRESSED -> onPress(at, otherButtonsDown)
            PointerEventKind.DRAGGED -> onDrag(at)
            PointerEventKind.WHEEL -> if (isClickInProgress) ClickJitterDecision.Drop else ClickJitterDecision.Forward
            PointerEventKind.RELEASED -> onRelease(at, otherButtonsDown)
            PointerEventKind.MOVED -> {
                reset()
                ClickJitterDecision.Forward
            }
            PointerEventKind.OTHER -> ClickJitterDecision.Forward
        }

    private fun onPress(at: PointerSample, otherButtonsDown: Boolean): ClickJitterDecision {
        // A press while other buttons are held keeps the earlier press.
        if (press == null || !otherButtonsDown) {
            press = at
            latched = false
        }
        return ClickJitterDecision.Forward
    }

    private fun onDrag(at: PointerSample): ClickJitterDecision {
        val pressed = press
        if (pressed == null || latched) return ClickJitterDecision.Forward
        val dx: Int
        val dy: Int
        // Component coordinates are only comparable within the same source, so otherwise the
        // screen coordinates are used.
        if (at.source === pressed.source) {
            dx = at.x - pressed.x
            dy = at.y - pressed.y
        } else {
            dx = at.xOnScreen - pressed.xOnScreen
            dy = at.yOnScreen - pressed.yOnScreen
        }
        // Squared distances avoid a square root. With slopPx 4, a drag of (3, 2) gives 13 ≤ 16 and
        // is dropped, while (3, 3) gives 18 and latches.
        if (dx * dx + dy * dy <= slopPx * slopPx) return ClickJitterDecision.Drop
        latched = true
        return ClickJitterDecision.Forward
    }

    private fun onRelease(at: PointerSample, otherButtonsDown: Boolean): ClickJitterDecision {
        val pressed = press
        val decision = if (pressed == null || latched) {
            ClickJitterDecision.Forward
        } else {
            backOntoPress(pressed, at)
        }
        // While another button stays down the press is kept, so a later release of that button is
        // still judged against it.
        if (!otherButtonsDown) reset()
        return decision
    }

    // Moves a release that wandered from the press back onto the press position.
    private fun backOntoPress(press: PointerSample, at: PointerSample): ClickJitterDecision =
        if (at.source === press.source) {
            if (at.x == press.x && at.y == press.y) {
                ClickJitterDecision.Forward
            } else {
                ClickJitterDecision.MoveTo(press.x, press.y, press.xOnScreen, press.yOnScreen)
            }
        } else {
            // Example: a press at screen (100, 50) and a release at local (10, 5), screen (103,
            // 52), give local (7, 3) at screen (100, 50).
            if (at.xOnScreen == press.xOnScreen && at.yOnScreen == press.yOnScreen) {
                ClickJitterDecision.Forward
            } else {
                // Shift the release by the offset between its screen point and the press's screen point.
                ClickJitterDecision.MoveTo(
                    x = at.x + press.xOnScreen - at.xOnScreen,
                    y = at.y + press.yOnScreen - at.yOnScreen,
                    xOnScreen = press.xOnScreen,
                    yOnScreen = press.yOnScreen,
                )
            }
        }

    private fun reset() {
        press = null
        latched = false
    }
}
