package com.veltanix.logger.loggers

import com.veltanix.logger.LogLevel
import com.veltanix.logger.LogSink
import io.sentry.Sentry
import io.sentry.SentryLevel

/** Sends ERROR lines to Sentry as well (a no-op while Sentry is off), then hands every line on. */
class SentryLogWrapper(private val logger: LogSink) : LogSink {
    override fun log(level: LogLevel, tag: String, message: String, throwable: Throwable?) {
        if (level == LogLevel.ERROR) {
            if (throwable != null) Sentry.captureException(throwable) else Sentry.captureMessage(message, SentryLevel.ERROR)
        }
        logger.log(level, tag, message, throwable)
    }
}
