/*
 * Lets one Phase Manager run at a time. The first instance holds a file lock in the data folder
 * and listens on a loopback port that it writes beside the lock; a later launch sends its link and
 * files there and exits. Each request received, and each one the app publishes itself, comes out
 * of restoreRequests.
 */
package com.veltanix.manager.utils

import com.veltanix.logger.Logger
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.nio.file.StandardOpenOption
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

data class RestoreRequest(val uri: String?, val files: List<File>)

object SingleInstanceManager {
    private val requests = MutableSharedFlow<RestoreRequest>(extraBufferCapacity = 16)
    val restoreRequests: Flow<RestoreRequest> = requests

    // Kept for the life of the process: the lock and the listening socket are the instance's claim.
    private var lock: FileLock? = null
    private var server: ServerSocket? = null

    fun publishRestoreRequest(request: RestoreRequest = RestoreRequest(null, emptyList())) {
        requests.tryEmit(request)
    }

    /**
     * True when this process is now the only instance. Otherwise hands [uri] (own links only) and
     * [files] to the running instance and returns false.
     */
    @Synchronized
    fun acquire(uri: String?, files: List<File>): Boolean {
        val folder = FileLocations.dataFolder()
        val portFile = File(folder, "instance.port")
        val channel = FileChannel.open(File(folder, "instance.lock").toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)
        val acquired = try {
            channel.tryLock()
        } catch (_: OverlappingFileLockException) {
            null
        }
        if (acquired == null) {
            channel.close()
            runCatching { send(portFile.readText().trim().toInt(), uri?.takeIf(::isOwnLink), files) }
                .onFailure { System.err.println("Could not reach the running instance: ${it.message}") }
            return false
        }
        lock = acquired
        val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        server = socket
        portFile.writeText(socket.localPort.toString())
        thread(isDaemon = true, name = "single-instance") {
            while (!socket.isClosed) {
                runCatching { socket.accept().use { receive(it) } }
                    .onFailure { Logger.warn("Single-instance request failed: ${it.message}") }
            }
        }
        return true
    }

    // One line for the link (empty for none), then one line per file.
    private fun send(port: Int, uri: String?, files: List<File>) {
        Socket(InetAddress.getLoopbackAddress(), port).use { socket ->
            socket.getOutputStream().bufferedWriter().apply {
                write((listOf(uri.orEmpty()) + files.map { it.path }).joinToString("\n"))
                flush()
            }
        }
    }

    private fun receive(socket: Socket) {
        val lines = socket.getInputStream().bufferedReader().readLines()
        publishRestoreRequest(RestoreRequest(lines.firstOrNull()?.ifEmpty { null }, lines.drop(1).map(::File)))
    }
}
