package com.veltanix.logger.loggers

/** ANSI escape sequences for console colours. */
enum class AnsiColor(val code: String) {
    RESET("\u001B[0m"),
    RED("\u001B[31m"),
    YELLOW("\u001B[33m"),
    GRAY("\u001B[90m"),
    BRIGHT_BLUE("\u001B[94m"),
}
