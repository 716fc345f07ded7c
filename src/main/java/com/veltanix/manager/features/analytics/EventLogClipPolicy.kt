package com.veltanix.manager.features.analytics

import com.veltanix.logger.LogLevel
import com.veltanix.logger.loggers.LogClipPolicy

/** Clips long EVENT lines to [MAX_EVENT_LENGTH] characters unless [showFullEvents]; other lines stay whole. */
class EventLogClipPolicy(private val showFullEvents: Boolean) : LogClipPolicy {
    override fun clip(level: LogLevel, tag: String, message: String): String =
        if (showFullEvents || tag != "EVENT" || message.length <= MAX_EVENT_LENGTH) message
        else message.take(MAX_EVENT_LENGTH) + "…"

    companion object {
        const val MAX_EVENT_LENGTH = 160
    }
}
