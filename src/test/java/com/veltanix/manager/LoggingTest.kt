/*
 * Tests the logger chain that initLogger sets up, the saving of captured output to a log file, and
 * the mapping from java.util.logging levels. printed swaps System.out for a buffer around a block
 * and restores it even if the block throws.
 */
package com.veltanix.manager

import com.veltanix.logger.LogLevel
import com.veltanix.logger.Logger
import com.veltanix.logger.loggers.StdCapture
import com.veltanix.manager.utils.julLevelToLogLevel
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.logging.Level
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LoggingTest {
    private fun printed(block: () -> Unit): String {
        val out = ByteArrayOutputStream()
        val original = System.out
        System.setOut(PrintStream(out, true))
        try {
            block()
        } finally {
            System.setOut(original)
        }
        return out.toString()
    }

    @Test
    fun initLoggerChainFiltersClipsAndColours() {
        initLogger()
        val longEvent = "e".repeat(400)
        val text = printed {
            Logger.info("plain info")
            Logger.warn("a warning")
            Logger.error("an error")
            Logger.delegate.log(LogLevel.DEBUG, "DEBUG", "hidden debug", null)
            Logger.custom("EVENT", longEvent)
            Logger.custom("OTHER", "x".repeat(400))
            // A java.util.logging call, expected to come out through the logger tagged with its
            // logger name.
            java.util.logging.Logger.getLogger("jul.test").warning("from jul")
        }
        assertTrue("[INFO] plain info" in text)
        // Warnings and errors start with the ANSI codes for yellow and red.
        assertTrue("\u001B[33m[WARN] a warning" in text)
        assertTrue("\u001B[31m[ERROR] an error" in text)
        assertFalse("hidden debug" in text)
        // EVENT lines are cut to 160 characters plus an ellipsis and coloured bright blue. OTHER
        // lines keep all 400 characters.
        assertTrue("\u001B[94m[EVENT] " + "e".repeat(160) + "…\u001B[0m" in text)
        assertTrue("[OTHER] " + "x".repeat(400) in text)
        assertTrue("[jul.test] from jul" in text)
    }

    @Test
    fun savedLogsHoldWhatWasPrinted() {
        // The capture is installed before println, so the saved log can include what was printed.
        StdCapture.install()
        println("line for the crash log")
        val file = Logger.saveLogsWithAlsoStdOut(createTempDirectory().toString())
        assertTrue("line for the crash log" in file.readText())
    }

    @Test
    fun julLevelsMapFineAndBelowToDebug() {
        // CONFIG maps to INFO, the same as INFO itself, while FINE and FINEST both become DEBUG.
        assertEquals(
            listOf(LogLevel.ERROR, LogLevel.WARNING, LogLevel.INFO, LogLevel.INFO, LogLevel.DEBUG, LogLevel.DEBUG),
            listOf(Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINEST).map(::julLevelToLogLevel),
        )
    }
}
