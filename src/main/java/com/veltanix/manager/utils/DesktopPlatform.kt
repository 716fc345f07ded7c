/*
 * Detects the operating system once from os.name, matching the Windows and Mac prefixes
 * case-insensitively; anything else, including a missing property, counts as Linux.
 */
package com.veltanix.manager.utils

enum class DesktopPlatform {
    Windows, MacOS, Linux;

    fun isWindows() = this == Windows

    fun isMacOS() = this == MacOS

    companion object {
        val current: DesktopPlatform = System.getProperty("os.name").orEmpty().lowercase().let {
            when {
                it.startsWith("windows") -> Windows
                it.startsWith("mac") -> MacOS
                else -> Linux
            }
        }
    }
}
