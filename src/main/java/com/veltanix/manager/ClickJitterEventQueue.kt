/*
 * Intercepts AWT dispatch so that mouse events pass through the jitter filter. All other events
 * are delivered unchanged.
 */
package com.veltanix.manager

import java.awt.AWTEvent
import java.awt.EventQueue
import java.awt.Toolkit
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
            val out = eventToDispatch(filter, event) ?: return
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
