package com.veltanix.manager.features.app_exit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Work that must not be cut off by a quit; [name] tells the user what runs. */
data class CriticalOperation(val name: String)

/** Refuses a quit while a critical operation runs, and holds the operation that blocked it. */
class CriticalOperationGuard {
    private val running = mutableListOf<CriticalOperation>()
    private val blocked = MutableStateFlow<CriticalOperation?>(null)
    val blockedQuit: StateFlow<CriticalOperation?> = blocked.asStateFlow()

    fun refusesQuit(): Boolean {
        val operation = synchronized(running) { running.firstOrNull() } ?: return false
        blocked.value = operation
        return true
    }

    fun dismissBlockedQuit() {
        blocked.value = null
    }

    suspend fun <T> runCritical(operation: CriticalOperation, block: suspend () -> T): T {
        synchronized(running) { running.add(operation) }
        try {
            return block()
        } finally {
            synchronized(running) { running.remove(operation) }
        }
    }
}
