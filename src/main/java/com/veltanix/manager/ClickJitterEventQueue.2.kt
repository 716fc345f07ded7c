/*
 * Adapts AWT mouse events to ClickJitterFilter. Each event is reduced to a kind, a position sample
 * and whether other buttons are held, then passed to decide. The decision becomes the original
 * event, null for nothing, or a copy moved to the press point. Every mouse event must be fed in
 * order, because the filter keeps press state between calls.
 */
package com.veltanix.manager

import java.awt.event.InputEvent
import java.awt.event.MouseEvent

// Combined down-masks of mouse buttons 1 to 5.
private val ALL_BUTTONS_DOWN_MASK: Int = (1..5).fold(0) { acc, b -> acc or InputEvent.getMaskForButton(b) }

fun ClickJitterFilter.eventToDispatch(event: MouseEvent): MouseEvent? {
    val position = PointerSample(event.x, event.y, event.xOnScreen, event.yOnScreen, event.component)
    return when (val decision = decide(event.kind, position, event.hasOtherButtonsDown)) {
        ClickJitterDecision.Forward -> event
        ClickJitterDecision.Drop -> null
        is ClickJitterDecision.MoveTo -> event.placedAt(decision)
    }
}

private val MouseEvent.kind: PointerEventKind
    get() = when (id) {
        MouseEvent.MOUSE_PRESSED -> PointerEventKind.PRESSED
        MouseEvent.MOUSE_RELEASED -> PointerEventKind.RELEASED
        MouseEvent.MOUSE_MOVED -> PointerEventKind.MOVED
        MouseEvent.MOUSE_DRAGGED -> PointerEventKind.DRAGGED
        MouseEvent.MOUSE_WHEEL -> PointerEventKind.WHEEL
        else -> PointerEventKind.OTHER
    }

private val MouseEvent.hasOtherButtonsDown: Boolean
    get() {
        // Leaving out the event's own button means that releasing the only held button reports
        // false, which lets the filter reset; moves and drags carry button 0, so nothing is
        // removed.
        val heldButton = if (button in 1..5) InputEvent.getMaskForButton(button) else 0
        return (modifiersEx and ALL_BUTTONS_DOWN_MASK and heldButton.inv()) != 0
    }

private fun MouseEvent.placedAt(position: ClickJitterDecision.MoveTo): MouseEvent =
    MouseEvent(
        component, id, `when`, modifiersEx,
        position.x, position.y, position.xOnScreen, position.yOnScreen,
        clickCount, isPopupTrigger, button,
    )
