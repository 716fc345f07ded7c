package com.veltanix.logger.loggers

import com.veltanix.logger.LogLevel
import com.veltanix.logger.LogSink

/** Decides how much of a line is kept. */
fun interface LogClipPolicy {
    fun clip(level: LogLevel, tag: String, message: String): String
}

/** Hands each line on to [logger] as [clipPolicy] clips it. */
class ClippingLogWrapper(private val logger: LogSink, private val clipPolicy: LogClipPolicy) : LogSink {
    override fun log(level: LogLevel, tag: String, message: String, throwable: Throwable?) =
        logger.log(level, tag, clipPolicy.clip(level, tag, message), throwable)
}
