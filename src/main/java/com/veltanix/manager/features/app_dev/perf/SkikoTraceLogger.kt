// Skiko's Logger is internal to Kotlin callers, though public on the JVM; its factory is the
// documented way to redirect Skiko's logging.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veltanix.manager.features.app_dev.perf

import com.veltanix.logger.LogLevel
import com.veltanix.logger.Logger
import org.jetbrains.skiko.SkikoLoggerInterface

/** Makes Skiko's own log lines go to Logger under the SKIKO tag. */
fun installSkikoTraceLogger() {
    org.jetbrains.skiko.Logger.loggerFactory = {
        object : SkikoLoggerInterface {
            override val isTraceEnabled = false
            override val isDebugEnabled = true
            override val isInfoEnabled = true
            override val isWarnEnabled = true
            override val isErrorEnabled = true
            override fun trace(message: String) = Unit
            override fun debug(message: String) = log(LogLevel.DEBUG, message, null)
            override fun info(message: String) = log(LogLevel.INFO, message, null)
            override fun warn(message: String) = log(LogLevel.WARNING, message, null)
            override fun error(message: String) = log(LogLevel.ERROR, message, null)
            override fun trace(t: Throwable, message: String) = Unit
            override fun debug(t: Throwable, message: String) = log(LogLevel.DEBUG, message, t)
            override fun info(t: Throwable, message: String) = log(LogLevel.INFO, message, t)
            override fun warn(t: Throwable, message: String) = log(LogLevel.WARNING, message, t)
            override fun error(t: Throwable, message: String) = log(LogLevel.ERROR, message, t)

            private fun log(level: LogLevel, message: String, t: Throwable?) = Logger.delegate.log(level, "SKIKO", message, t)
        }
    }
}
