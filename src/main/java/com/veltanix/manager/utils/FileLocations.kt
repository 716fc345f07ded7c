package com.veltanix.manager.utils

import java.io.File

/** Where the app keeps its data: the folder `phase.home` names, `~/.phase-manager` by default. */
object FileLocations {
    private const val PENDING_DATA_RESET = "pending-data-reset"

    fun dataFolder(): File =
        File(System.getProperty("phase.home") ?: File(System.getProperty("user.home"), ".phase-manager").path)
            .apply { mkdirs() }

    fun logsFolder(): File = File(dataFolder(), "logs").apply { mkdirs() }

    fun preferencesFile(): File = File(dataFolder(), "preferences.json")

    fun cacheFolder(): File = File(dataFolder(), "cache")

    /**
     * When a reset was asked for before the restart (a marker file in the data folder), deletes the
     * stored preferences, the cache folder and the marker, and returns true.
     */
    fun consumePendingDataReset(): Boolean {
        val marker = File(dataFolder(), PENDING_DATA_RESET)
        if (!marker.exists()) return false
        preferencesFile().delete()
        cacheFolder().deleteRecursively()
        marker.delete()
        return true
    }
}
