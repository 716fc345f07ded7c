/*
 * Tees System.out and System.err into one bounded in-memory buffer, so that a crash can save what
 * the console showed.
 */
package com.veltanix.logger.loggers

import java.io.OutputStream
import java.io.PrintStream

/**
 * LIMIT is 1 shl 20, which is 1,048,576 characters. The buffer keeps only this many of the newest
 * characters.
 */
object StdCapture {
    private const val LIMIT = 1 shl 20
    private val buffer = StringBuilder()
    private var installed = false

    @Synchronized
    fun install() {
        // A second call does nothing. Without this guard, each call would wrap the current tee in
        // another tee, so every write would reach the buffer more than once.
        if (installed) return
        installed = true
        System.setOut(PrintStream(Tee(System.out), true))
        System.setErr(PrintStream(Tee(System.err), true))
    }

    @Synchronized
    fun contents(): String = buffer.toString()

    @Synchronized
    private fun append(bytes: ByteArray, off: Int, len: Int) {
        buffer.append(String(bytes, off, len))
        // Only the newest LIMIT characters are kept. For example, at 1,048,580 characters the
        // oldest 4 are dropped.
        if (buffer.length > LIMIT) buffer.delete(0, buffer.length - LIMIT)
    }

    private class Tee(private val original: OutputStream) : OutputStream() {
        /**
         * A single byte takes the array path too, so it reaches both the original stream and the
         * buffer.
         */
        override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)

        override fun write(b: ByteArray, off: Int, len: Int) {
            original.write(b, off, len)
            append(b, off, len)
        }

        override fun flush() = original.flush()
    }
}
