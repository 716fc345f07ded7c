/*
 * The update feed: a JSON document at the URL `phase.updateFeed` names (a file or http URL), of
 * the form {"latest": "1.1.0", "versions": {"1.1.0": {"en": "…", "fr": "…"}}}.
 */
package com.veltanix.manager.features.app_update

import java.net.URI
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The running version: the jar manifest's Implementation-Version, which the build sets. */
val runningVersion: String = AppUpdateDescription::class.java.`package`?.implementationVersion ?: "0.0.0"

data class AppUpdateDescription(val version: String, val text: String)

/** The feed as JSON; fails when it is not set or cannot be read. */
suspend fun loadUpdateFeed(json: Json): JsonObject = withContext(Dispatchers.IO) {
    val feed = checkNotNull(System.getProperty("phase.updateFeed")) { "phase.updateFeed is not set" }
    json.parseToJsonElement(URI(feed).toURL().readText()).jsonObject
}

/** [targetVersion]'s text in [locale]'s language, else in English; null when the feed lacks either. */
suspend fun loadAppUpdateDescription(locale: Locale, targetVersion: String, json: Json): AppUpdateDescription? {
    val texts = runCatching { loadUpdateFeed(json) }.getOrNull()
        ?.get("versions")?.jsonObject?.get(targetVersion)?.jsonObject ?: return null
    val text = (texts[locale.language] ?: texts["en"])?.jsonPrimitive?.content ?: return null
    return AppUpdateDescription(targetVersion, text)
}

/** Whether dotted version [candidate] is newer than [current]. */
fun isNewerVersion(candidate: String, current: String): Boolean {
    val a = candidate.split('.').map { it.toIntOrNull() ?: 0 }
    val b = current.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
        if (diff != 0) return diff > 0
    }
    return false
}
