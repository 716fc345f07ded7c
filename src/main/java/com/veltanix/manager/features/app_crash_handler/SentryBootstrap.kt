package com.veltanix.manager.features.app_crash_handler

import com.veltanix.manager.features.app_update.runningVersion
import io.sentry.Sentry

/** Starts Sentry when `sentry.dsn` names a DSN; without one Sentry stays off. */
object SentryBootstrap {
    fun init(role: String) {
        val dsn = System.getProperty("sentry.dsn").orEmpty()
        if (dsn.isBlank()) return
        Sentry.init { options ->
            options.dsn = dsn
            options.release = runningVersion
        }
        Sentry.setTag("role", role)
    }
}
