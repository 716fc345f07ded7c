/*
 * Logs the app_close event through AnalyticsManager at most once per process. It also flushes the
 * analytics queue before exit.
 */
package com.veltanix.manager.features.app_exit

import com.veltanix.manager.features.analytics.AnalyticsManager
import java.util.concurrent.atomic.AtomicBoolean

enum class AppCloseTrigger { QUIT, SHUTDOWN }

/** Logs `app_close` with its trigger, once for the process, whichever path closes it first. */
class AppCloseReporter {
    private val reported = AtomicBoolean(false)

    fun report(analytics: AnalyticsManager, trigger: AppCloseTrigger) {
        // compareAndSet lets only the first caller, on any thread, log the event. A later QUIT or
        // SHUTDOWN report does nothing.
        if (reported.compareAndSet(false, true)) analytics.logEvent("app_close", mapOf("trigger" to trigger.name))
    }

    companion object {
        val default = AppCloseReporter()
    }
}

fun reportCloseOnShutdown(analytics: AnalyticsManager) = AppCloseReporter.default.report(analytics, AppCloseTrigger.SHUTDOWN)

fun flushBeforeExit(analytics: AnalyticsManager) = analytics.flush()
