/*
 * Stand-in for the Windows shell call that sets the process's AppUserModelID (taskbar grouping).
 * There is no Windows shell here, so it only logs.
 */
package com.veltanix.manager.platform.windows.utils

import com.veltanix.logger.Logger

fun applyWindowsAppUserModelId() = Logger.info("Windows AppUserModelID: stand-in, not applied")
