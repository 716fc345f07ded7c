/*
 * Stand-in for the bridge that routes macOS native (os_log) output into the app's log. There is
 * no native side here, so install only says so.
 */
package com.veltanix.manager.platform.macos.api

import com.veltanix.logger.Logger

object MacosNativeLog {
    fun install() = Logger.info("macOS native log bridge: stand-in, nothing to forward")
}
