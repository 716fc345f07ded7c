/*
 * Stand-in for the remote analytics service. It appends each event it is handed as one JSON line
 * to `analytics-events.jsonl` in the data folder.
 */
package com.veltanix.manager.features.analytics

import com.veltanix.manager.utils.FileLocations
import java.io.File
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class AnalyticsService {
    @Synchronized
    fun send(events: List<AnalyticsEvent>) {
        if (events.isEmpty()) return
        val lines = events.joinToString("") { event ->
            buildJsonObject {
                put("event", JsonPrimitive(event.name))
                put("time", JsonPrimitive(event.timeMillis))
                put("props", buildJsonObject { event.props.forEach { (k, v) -> put(k, JsonPrimitive(v)) } })
            }.toString() + "\n"
        }
        File(FileLocations.dataFolder(), "analytics-events.jsonl").appendText(lines)
    }
}
