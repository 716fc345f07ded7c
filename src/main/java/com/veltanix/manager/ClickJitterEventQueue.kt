/*
 * Intercepts AWT dispatch so that mouse events pass through the jitter filter. All other events
 * are delivered unchanged.
 */
package com.veltanix.manager

import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.Toolkit
import java.awt.event.InputEvent
import java.awt.event.MouseEvent

/**
 * An AWT `EventQueue` that runs every dispatched `MouseEvent` through a
 * [ClickJitterFilter] before delivery; events the filter swallows are not
 * dispatched at all.
 *
 * Installed via [install], which pushes it onto the system event queue.
 */
class ClickJitterEventQueue(
    private val filter: ClickJitterFilter = ClickJitterFilter(),
) : EventQueue() {
    override fun dispatchEvent(event: AWTEvent) {
        if (event is MouseEvent) {
            // A null result means the event is dropped. Otherwise the returned event, which may
            // differ from the input, is the one dispatched.
            val out = filter.eventToDispatch(event) ?: return
            super.dispatchEvent(out)
        } else {
            super.dispatchEvent(event)
        }
    }

    companion object {
        /**
         * Each call pushes a new instance with its own default filter, and that queue then handles
         * subsequent events.
         */
        fun install() {
            Toolkit.getDefaultToolkit().systemEventQueue.push(ClickJitterEventQueue())
        }
    }
}

/*
 * Adapts AWT mouse events to ClickJitterFilter. Each event is reduced to a kind, a position sample
 * and whether other buttons are held, then passed to decide. The decision becomes the original
 * event, null for nothing, or a copy moved to the press point. Every mouse event must be fed in
 * order, because the filter keeps press state between calls.
 */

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
