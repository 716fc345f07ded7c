package com.veltanix.manager.features.analytics

import com.veltanix.logger.Logger
import java.util.concurrent.ConcurrentLinkedQueue

data class AnalyticsEvent(val name: String, val props: Map<String, String>, val timeMillis: Long)

/** Queues events (each also an EVENT log line) and hands them to the analytics service on flush. */
class AnalyticsManager(private val service: AnalyticsService) {
    private val queue = ConcurrentLinkedQueue<AnalyticsEvent>()

    fun logEvent(name: String, props: Map<String, String> = emptyMap()) {
        queue.add(AnalyticsEvent(name, props, System.currentTimeMillis()))
        Logger.custom("EVENT", "$name $props")
    }

    fun flush() {
        val events = generateSequence { queue.poll() }.toList()
        service.send(events)
    }
}
