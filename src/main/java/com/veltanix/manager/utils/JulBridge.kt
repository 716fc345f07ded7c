package com.veltanix.manager.utils

import com.veltanix.logger.LogLevel
import com.veltanix.logger.Logger
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogManager
import java.util.logging.LogRecord
import java.util.logging.SimpleFormatter

/** The Logger level of a java.util.logging level: FINE and below are DEBUG. */
fun julLevelToLogLevel(level: Level): LogLevel = when {
    level.intValue() >= Level.SEVERE.intValue() -> LogLevel.ERROR
    level.intValue() >= Level.WARNING.intValue() -> LogLevel.WARNING
    level.intValue() >= Level.CONFIG.intValue() -> LogLevel.INFO
    else -> LogLevel.DEBUG
}

/** Sends java.util.logging records to Logger in place of the root logger's handlers. */
fun installJulBridge() {
    val root = LogManager.getLogManager().getLogger("")
    root.handlers.forEach(root::removeHandler)
    root.addHandler(object : Handler() {
        private val formatter = SimpleFormatter()

        override fun publish(record: LogRecord) {
            Logger.delegate.log(julLevelToLogLevel(record.level), record.loggerName ?: "JUL", formatter.formatMessage(record), record.thrown)
        }

        override fun flush() {}

        override fun close() {}
    })
}
