/*
 * Starts either a helper process or the desktop app, depending on the launch arguments. A
 * product-plugin worker or an isolated USB worker runs and returns before any UI setup. Otherwise
 * main claims the single-instance lock, then sets up the logger and Koin. It then starts
 * background coordinators and reporters from the global Koin context, registers a shutdown flush,
 * and opens the Compose window. The order matters: everything fetched from GlobalContext needs
 * initKoin to have run first, and logging is set up before Koin.
 */
package com.veltanix.manager

import androidx.compose.ui.window.application

import com.veltanix.logger.LogLevel
import com.veltanix.logger.Logger
import com.veltanix.logger.loggers.AnsiColor
import com.veltanix.logger.loggers.ClippingLogWrapper
import com.veltanix.logger.loggers.FilteringLogWrapper
import com.veltanix.logger.loggers.PrintOnConsoleLogger
import com.veltanix.logger.loggers.SentryLogWrapper
import com.veltanix.logger.loggers.StdCapture
import com.veltanix.manager.features.analytics.AnalyticsDeviceInventoryProvider
import com.veltanix.manager.features.analytics.AnalyticsManager
import com.veltanix.manager.features.analytics.DeviceFirmwareReporter
import com.veltanix.manager.features.analytics.EventLogClipPolicy
import com.veltanix.manager.features.analytics.OsTrustReporter
import com.veltanix.manager.features.analytics.RemoteHealthReporter
import com.veltanix.manager.features.app_crash_handler.SentryBootstrap
import com.veltanix.manager.features.app_database.reportDatabaseReset
import com.veltanix.manager.features.app_database.DatabaseResets
import com.veltanix.manager.features.app_dev.perf.installSkikoTraceLogger
import com.veltanix.manager.features.app_di.initKoin
import com.veltanix.manager.features.app_exit.flushBeforeExit
import com.veltanix.manager.features.app_exit.reportCloseOnShutdown
import com.veltanix.manager.features.app_navigation.routing.AutoRoutingCoordinator
import com.veltanix.manager.features.app_navigation.routing.BootCoordinator
import com.veltanix.manager.features.app_navigation.routing.ExternalIntentResolver
import com.veltanix.manager.features.server_http_client.installNetworkDefaults
import com.veltanix.manager.features.server_product_registered.ProductFirmwareRecorder
import com.veltanix.manager.features.usb_worker.IsolatedUsbWorkerMain
import com.veltanix.manager.features.usb_worker.usbWorkerArgs
import com.veltanix.manager.generated.enabledProductPlugins
import com.veltanix.manager.platform.macos.api.MacosNativeLog
import com.veltanix.manager.platform.windows.utils.applyWindowsAppUserModelId
import com.veltanix.manager.product.InstalledProducts
import com.veltanix.manager.product.workerFor
import com.veltanix.manager.utils.DesktopPlatform
import com.veltanix.manager.utils.ExternalUriHandler
import com.veltanix.manager.utils.FileLocations
import com.veltanix.manager.utils.SingleInstanceManager
import com.veltanix.manager.utils.installJulBridge
import com.veltanix.manager.utils.isOwnLink
import com.veltanix.manager.utils.launchRequest

import java.io.File

import kotlinx.coroutines.CoroutineScope

import org.koin.core.context.GlobalContext

fun main(args: Array<String>) {
    // When workerFor matches the plugins and arguments, the worker runs and main returns, so
    // network defaults, Sentry and everything after are never set up in that process.
    workerFor(enabledProductPlugins, args)?.let { worker -> worker(); return }
    val usbWorkerArgs = usbWorkerArgs(args)
    installNetworkDefaults()
    // Sentry is initialized before the USB worker branch, so the worker process reports too; the
    // role string tells the two kinds of process apart.
    SentryBootstrap.init(if (usbWorkerArgs != null) "usb-worker" else "app")
    if (usbWorkerArgs != null) {
        IsolatedUsbWorkerMain.main(usbWorkerArgs)
        return
    }

    StdCapture.install()
    useOldMacosRendering()
    installSkikoTraceLogger()
    if (DesktopPlatform.current.isWindows()) {
        applyWindowsAppUserModelId()
    }
    val launch = launchRequest(args.toList())
    // Off macOS, a link arrives as a launch argument, and only links that pass isOwnLink are
    // forwarded to ExternalUriHandler.
    if (!DesktopPlatform.current.isMacOS()) {
        launch.uri?.let { uri -> if (isOwnLink(uri)) ExternalUriHandler.onNewUri(uri) }
    }
    // acquire receives the launch URI and files; a false result ends this process before the
    // logger, DI or window exist, which is why plain stderr is used.
    if (!SingleInstanceManager.acquire(launch.uri, launch.files)) {
        System.err.println("Phase Manager is already running, so this launch exits. Quit it to start this build.")
        return
    }
    // The pending reset is consumed this early but logged further down, once the Logger delegate
    // has been configured.
    val dataReset = FileLocations.consumePendingDataReset()
    initLogger()
    initKoin(InstalledProducts(enabledProductPlugins))
    logJvmOptions()
    // The result is not kept; the call only makes Koin construct the resolver before the
    // coordinators below start.
    GlobalContext.get().get<ExternalIntentResolver>()
    GlobalContext.get().get<AutoRoutingCoordinator>().start()
    GlobalContext.get().get<BootCoordinator>().start()
    GlobalContext.get().get<AnalyticsDeviceInventoryProvider>().start()
    GlobalContext.get().get<DeviceFirmwareReporter>().start()
    GlobalContext.get().get<ProductFirmwareRecorder>().start()
    GlobalContext.get().get<RemoteHealthReporter>().start()
    GlobalContext.get().get<OsTrustReporter>().start()
    // take returns a recorded reset or null, and a reset is reported through analytics on the
    // app-wide coroutine scope.
    DatabaseResets.take()?.let {
        reportDatabaseReset(it, GlobalContext.get().get<AnalyticsManager>(), GlobalContext.get().get<CoroutineScope>())
    }
    if (dataReset) {
        Logger.info("Cleared the stored preferences and cached app data requested before restart.")
    }
    if (DesktopPlatform.current.isMacOS()) {
        MacosNativeLog.install()
    }
    // Registered after initKoin because it resolves AnalyticsManager immediately.
    registerExitFlushHook()

    // A failure here only logs a warning, and the window still opens.
    runCatching { ClickJitterEventQueue.install() }.onFailure {
        Logger.warn("Could not install the click jitter filter: ${it.message}")
    }
    application { MainWindow() }
}

/**
 * Reads the jpackage launcher config, returning silently if either property or the file is
 * missing. For example, an app-path of bin/Phase with app.dir D reads D/Phase.cfg, and a line
 * "java-options=-Xmx2g" is logged as "-Xmx2g".
 */
private fun logJvmOptions() {
    val dir = System.getProperty("app.dir") ?: return
    val name = File(System.getProperty("jpackage.app-path") ?: return).nameWithoutExtension
    val options = (File(dir, "$name.cfg").takeIf { it.isFile }?.readLines() ?: return)
        .filter { it.startsWith("java-options=") }
        .map { it.removePrefix("java-options=") }
    Logger.info("JVM options: " + options.joinToString(" "))
}

private fun registerExitFlushHook() {
    // Resolved now and captured by the hook, so the shutdown thread does not look anything up in
    // Koin.
    val analytics = GlobalContext.get().get<AnalyticsManager>()
    Runtime.getRuntime().addShutdownHook(Thread {
        reportCloseOnShutdown(analytics)
        flushBeforeExit(analytics)
    })
}

internal fun initLogger() {
    // Calls pass through the filter first, then Sentry, then clipping, then the console. Levels
    // outside ERROR, WARNING and INFO are dropped before Sentry or the console see them.
    val wrapper =
        FilteringLogWrapper(
            SentryLogWrapper(
                ClippingLogWrapper(
                    logger = PrintOnConsoleLogger,
                    clipPolicy = EventLogClipPolicy(false)
                )
            )
        ).apply {
            enableLogs = true
            enableLevels(
                LogLevel.ERROR,
                LogLevel.WARNING,
                LogLevel.INFO,
            )
        }
    PrintOnConsoleLogger.setCustomTagColors(
        mapOf(
            "EVENT" to AnsiColor.BRIGHT_BLUE
        )
    )
    // The delegate is set before the JUL bridge is installed, so it is already in place when
    // bridged records arrive.
    Logger.delegate = wrapper
    installJulBridge()
}
