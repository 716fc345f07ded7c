package com.veltanix.manager.features.app_database

import com.veltanix.manager.features.analytics.AnalyticsManager
import com.veltanix.manager.utils.FileLocations
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A database that was found broken and reset, with the reason that was recorded. */
data class DatabaseReset(val reason: String)

/** The reset recorded in the data folder's `database-reset` marker, handed out once. */
object DatabaseResets {
    fun take(): DatabaseReset? {
        val marker = File(FileLocations.dataFolder(), "database-reset")
        if (!marker.isFile) return null
        val reason = marker.readText().trim()
        marker.delete()
        return DatabaseReset(reason)
    }
}

fun reportDatabaseReset(reset: DatabaseReset, analytics: AnalyticsManager, scope: CoroutineScope) {
    scope.launch { analytics.logEvent("database_reset", mapOf("reason" to reset.reason)) }
}
