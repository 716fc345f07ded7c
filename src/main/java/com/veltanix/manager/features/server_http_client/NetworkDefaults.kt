package com.veltanix.manager.features.server_http_client

import com.veltanix.manager.utils.DesktopPlatform

/**
 * Network settings for every HTTP client in the process: system proxies, connect and read
 * timeouts, and the OS trust store on Windows and macOS. Properties already set stay.
 */
fun installNetworkDefaults() {
    val defaults = buildMap {
        put("java.net.useSystemProxies", "true")
        put("sun.net.client.defaultConnectTimeout", "15000")
        put("sun.net.client.defaultReadTimeout", "30000")
        when (DesktopPlatform.current) {
            DesktopPlatform.Windows -> put("javax.net.ssl.trustStoreType", "Windows-ROOT")
            DesktopPlatform.MacOS -> put("javax.net.ssl.trustStoreType", "KeychainStore")
            DesktopPlatform.Linux -> Unit
        }
    }
    defaults.forEach { (key, value) -> if (System.getProperty(key) == null) System.setProperty(key, value) }
}
