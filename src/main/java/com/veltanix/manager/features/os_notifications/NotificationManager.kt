package com.veltanix.manager.features.os_notifications

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The notifications the app has posted; the Windows title bar shows how many. */
class NotificationManager {
    private val posted = MutableStateFlow(emptyList<String>())
    val notifications: StateFlow<List<String>> = posted
}
