package com.veltanix.manager.features.app_crash_handler

import io.sentry.Sentry
import io.sentry.protocol.SentryId
import javax.swing.JOptionPane

/** Reports a fatal error to Sentry and tells the user about it. */
class CrashHandler {
    /** The Sentry event id, or null while Sentry is off. */
    fun captureFatal(throwable: Throwable): SentryId? =
        if (Sentry.isEnabled()) Sentry.captureException(throwable) else null

    fun showCrashDialog(throwable: Throwable, sentryId: SentryId?) {
        val reference = sentryId?.let { "\nReference: $it" }.orEmpty()
        JOptionPane.showMessageDialog(
            null,
            "Phase Manager ran into an error and saved its logs.\n${throwable.message ?: throwable.javaClass.name}$reference",
            "Phase Manager crashed",
            JOptionPane.ERROR_MESSAGE,
        )
    }
}
