/*
 * Builds the dependency graph at start: one module of app singletons, followed by each installed
 * plugin's own Koin module. Every entry here is a single, so each class is built once, on first
 * request, and the instance is shared. singleOf fills constructor parameters from other entries;
 * for example, the reporters get the AnalyticsManager and CoroutineScope declared here. startKoin
 * sets up the global context, so this must run before any koinInject call.
 */
package com.veltanix.manager.features.app_di

import com.veltanix.manager.features.analytics.AnalyticsDeviceInventoryProvider
import com.veltanix.manager.features.analytics.AnalyticsManager
import com.veltanix.manager.features.analytics.AnalyticsService
import com.veltanix.manager.features.analytics.DeviceFirmwareReporter
import com.veltanix.manager.features.analytics.OsTrustReporter
import com.veltanix.manager.features.analytics.RemoteHealthReporter
import com.veltanix.manager.features.app.redux.AppViewModel
import com.veltanix.manager.features.app_crash_handler.CrashHandler
import com.veltanix.manager.features.app_exit.CriticalOperationGuard
import com.veltanix.manager.features.app_exit.PendingDeviceSaves
import com.veltanix.manager.features.app_navigation.routing.AutoRoutingCoordinator
import com.veltanix.manager.features.app_navigation.routing.BootCoordinator
import com.veltanix.manager.features.app_navigation.routing.ExternalIntentResolver
import com.veltanix.manager.features.app_update.redux.AppUpdateViewModel
import com.veltanix.manager.features.app_wifi.WifiAnalyzer
import com.veltanix.manager.features.os_notifications.NotificationManager
import com.veltanix.manager.features.server_product_registered.ProductFirmwareRecorder
import com.veltanix.manager.product.InstalledProducts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import org.koin.core.context.startKoin
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/** Starts Koin with the app's singletons and each installed plugin's module. */
fun initKoin(installed: InstalledProducts) = startKoin {
    val appModule = module {
        // Registers the passed-in instance as is, so App and the routing classes all get this same
        // InstalledProducts object.
        single { installed }
        single { Json { ignoreUnknownKeys = true } }
        // The shared scope for background work. SupervisorJob keeps one failed child from
        // cancelling the others, and Dispatchers.IO runs the file and device reads off the UI
        // thread.
        single<CoroutineScope> { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
        singleOf(::AnalyticsService)
        singleOf(::AnalyticsManager)
        singleOf(::AppViewModel)
        singleOf(::AppUpdateViewModel)
        singleOf(::BootCoordinator)
        singleOf(::ExternalIntentResolver)
        singleOf(::AutoRoutingCoordinator)
        singleOf(::AnalyticsDeviceInventoryProvider)
        singleOf(::DeviceFirmwareReporter)
        singleOf(::ProductFirmwareRecorder)
        singleOf(::RemoteHealthReporter)
        singleOf(::OsTrustReporter)
        singleOf(::CriticalOperationGuard)
        singleOf(::PendingDeviceSaves)
        singleOf(::CrashHandler)
        singleOf(::NotificationManager)
        // Built with no arguments, so it takes nothing from the graph.
        single { WifiAnalyzer() }
    }
    modules(listOf(appModule) + installed.plugins.map { it.koinModule })
}
