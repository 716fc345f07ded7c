/*
 * The app-wide logging front: every call goes to one delegate sink, which Main.kt replaces with its
 * chain of wrappers. Until then lines go straight to the console.
 */
package com.veltanix.logger

import com.veltanix.logger.loggers.PrintOnConsoleLogger
import com.veltanix.logger.loggers.StdCapture
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

enum class LogLevel { ERROR, WARNING, INFO, DEBUG }

/** One place log lines are written to; wrappers take another sink and hand lines on to it. */
fun interface LogSink {
    fun log(level: LogLevel, tag: String, message: String, throwable: Throwable?)
}

object Logger {
    @Volatile
    var delegate: LogSink = PrintOnConsoleLogger

    fun info(message: String) = delegate.log(LogLevel.INFO, "INFO", message, null)

    fun warn(message: String) = delegate.log(LogLevel.WARNING, "WARN", message, null)

    fun error(message: String, throwable: Throwable? = null) = delegate.log(LogLevel.ERROR, "ERROR", message, throwable)

    /** An INFO line under its own tag, such as EVENT or UNEXPECTED_STATE. */
    fun custom(tag: String, message: String) = delegate.log(LogLevel.INFO, tag, message, null)

    /** Writes what the console showed (as StdCapture holds it) to a new file in [folder]. */
    fun saveLogsWithAlsoStdOut(folder: String): File {
        val stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS"))
        val file = File(folder, "phase-manager-$stamp.log")
        file.parentFile.mkdirs()
        file.writeText(StdCapture.contents())
        return file
    }
}
