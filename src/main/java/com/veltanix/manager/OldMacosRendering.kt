/*
 * Works out the Skiko library path for macOS versions before 10.15 from the OS name, version and
 * app directory, and sets only the properties that are not already set.
 */
package com.veltanix.manager

import java.io.File

/**
 * System properties pointing Skiko at the x64 library in the sibling `Frameworks` directory
 * of [appDir], on macOS 10.x releases before 10.15 and only when that library is present.
 * Missing or unparsable version parts count as 0.
 */
fun oldMacosRenderingProperties(osName: String, osVersion: String, appDir: String?): Map<String, String> {
  if (!osName.startsWith("Mac")) return emptyMap()
  // For example, "10.14.6" gives 10 and 14, "10" is padded to 10 and 0, and "11" gives 11 and 0,
  // which yields no properties.
  val (major, minor) = (osVersion.split('.').map { it.toIntOrNull() ?: 0} + listOf(0, 0)).take(2)
  if (major != 10 || minor >= 15 || appDir == null) return emptyMap()
  // Frameworks is looked up beside appDir, in the same parent directory.
  val frameworks = File(appDir).resolveSibling("Frameworks")
  return if (File(frameworks, "libskiko-macos-x64.dylib").isFile) {
    mapOf("skiko.library.path" to frameworks.path)
  } else emptyMap()
}

/**
 * Reads os.name, os.version and app.dir, treating a missing name or version as empty.
 */
fun useOldMacosRendering() {
  val properties = oldMacosRenderingProperties(
    osName = System.getProperty("os.name").orEmpty(),
    osVersion = System.getProperty("os.version").orEmpty(),
    appDir = System.getProperty("app.dir")
  )
  // Properties that are already set are left as they are.
  properties.forEach { (key, value) ->
    if (System.getProperty(key) == null) System.setProperty(key, value)
  }
}
