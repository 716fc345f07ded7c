package com.veltanix.manager.utils

import java.io.File
import java.net.URI

/** What a launch asks the app to open: one link and any files. */
data class LaunchRequest(val uri: String?, val files: List<File>)

/** The first argument with a scheme (`x://…`) is the link; other arguments not starting with `-` are files. */
fun launchRequest(args: List<String>): LaunchRequest {
    val uri = args.firstOrNull { it.contains("://") }
    val files = args.filter { it != uri && !it.startsWith("-") }.map { File(it).absoluteFile }
    return LaunchRequest(uri, files)
}

/** Whether [uri] is one of the app's own `phasemanager:` links. */
fun isOwnLink(uri: String): Boolean =
    runCatching { URI(uri).scheme.equals("phasemanager", ignoreCase = true) }.getOrDefault(false)

/** Holds the last value offered until a listener is set, then hands each value on to it. */
open class LatestValueHandoff<T : Any> {
    private var pending: T? = null

    var listener: ((T) -> Unit)? = null
        set(value) {
            val held = synchronized(this) {
                field = value
                pending.also { if (value != null) pending = null }
            }
            if (value != null && held != null) value(held)
        }

    protected fun offer(value: T) {
        val current = synchronized(this) { listener.also { if (it == null) pending = value } }
        current?.invoke(value)
    }
}

object ExternalUriHandler : LatestValueHandoff<String>() {
    fun onNewUri(uri: String) = offer(uri)
}

object ExternalFileHandler : LatestValueHandoff<List<File>>() {
    fun onNewFiles(files: List<File>) = offer(files)
}
