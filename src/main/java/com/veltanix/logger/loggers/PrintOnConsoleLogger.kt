/*
 * Prints each line as "[TAG] message" on standard output, coloured by its tag when a colour is set
 * for it, else by its level.
 */
package com.veltanix.logger.loggers

import com.veltanix.logger.LogLevel
import com.veltanix.logger.LogSink

object PrintOnConsoleLogger : LogSink {
    @Volatile
    private var tagColors: Map<String, AnsiColor> = emptyMap()

    fun setCustomTagColors(colors: Map<String, AnsiColor>) {
        tagColors = colors
    }

    override fun log(level: LogLevel, tag: String, message: String, throwable: Throwable?) {
        val color = tagColors[tag] ?: when (level) {
            LogLevel.ERROR -> AnsiColor.RED
            LogLevel.WARNING -> AnsiColor.YELLOW
            LogLevel.INFO -> null
            LogLevel.DEBUG -> AnsiColor.GRAY
        }
        val line = "[$tag] $message"
        println(if (color == null) line else "${color.code}$line${AnsiColor.RESET.code}")
        throwable?.printStackTrace(System.out)
    }
}
