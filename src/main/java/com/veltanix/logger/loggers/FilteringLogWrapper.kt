package com.veltanix.logger.loggers

import com.veltanix.logger.LogLevel
import com.veltanix.logger.LogSink

/** Hands on only the enabled levels, and nothing while logs are off. */
class FilteringLogWrapper(private val logger: LogSink) : LogSink {
    var enableLogs = false
    private var levels: Set<LogLevel> = emptySet()

    fun enableLevels(vararg enabled: LogLevel) {
        levels = enabled.toSet()
    }

    override fun log(level: LogLevel, tag: String, message: String, throwable: Throwable?) {
        if (enableLogs && level in levels) logger.log(level, tag, message, throwable)
    }
}
