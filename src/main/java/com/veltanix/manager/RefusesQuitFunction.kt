/*
 * Wraps a guard as a no-argument function, so every call asks the guard again whether quitting is
 * refused.
 */
package com.veltanix.manager

import com.veltanix.manager.features.app_exit.CriticalOperationGuard

/** Exposes [CriticalOperationGuard.refusesQuit] as a `() -> Boolean`. */
class RefusesQuitFunction(private val receiver: CriticalOperationGuard) : () -> Boolean {
    override fun invoke(): Boolean = receiver.refusesQuit()
}
