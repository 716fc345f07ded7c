package com.veltanix.manager.features.app_exit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/** Device saves still running; the exit waits for them. */
class PendingDeviceSaves {
    private val saves = mutableSetOf<Job>()

    fun track(scope: CoroutineScope, save: suspend () -> Unit): Job {
        val job = scope.launch { save() }
        synchronized(saves) { saves.add(job) }
        job.invokeOnCompletion { synchronized(saves) { saves.remove(job) } }
        return job
    }

    /** Waits for every tracked save; cancelling the wait cancels the saves that are left. */
    suspend fun flushAll() {
        val pending = synchronized(saves) { saves.toList() }
        try {
            pending.joinAll()
        } finally {
            pending.forEach { it.cancel() }
        }
    }
}
