/*
 * Pairs a changelog version string with an optional update description.
 */
package com.veltanix.manager

import com.veltanix.manager.features.app_update.AppUpdateDescription

data class LoadedChangelog(
    val version: String,
    val description: AppUpdateDescription?,
)
