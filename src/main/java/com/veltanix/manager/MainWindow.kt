/*
 * Builds the application's main desktop window and runs its lifecycle, from start-up analytics
 * through splash, dialogs and title bar to a guarded, flushed exit. MainWindow holds window-level
 * state such as the exit flag, visibility and dialog flags. It passes that state down to AppRoot,
 * PlatformTitleBar and AppDialogs as values and callbacks. Every close path goes through
 * onCloseRequest, which asks CriticalOperationGuard first; once isExitingApplication turns true,
 * an effect runs onExit, which reports, flushes and then exits. On macOS the window stays
 * invisible until its content pane fills the frame, and uncaught window exceptions are routed to
 * handleCrash.
 */
package com.veltanix.manager

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowExceptionHandler
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.veltanix.logger.Logger
import com.veltanix.manager.features.analytics.AnalyticsManager
import com.veltanix.manager.features.app.redux.AppViewModel
import com.veltanix.manager.features.app.ui.App
import com.veltanix.manager.features.app.ui.AppSideEffectDialogBoxAndSnackbar
import com.veltanix.manager.features.app.ui.SplashScreen
import com.veltanix.manager.features.app_crash_handler.CrashHandler
import com.veltanix.manager.features.app_dev.SimulatedScreen
import com.veltanix.manager.features.app_dev.perf.DensityTraceHost
import com.veltanix.manager.features.app_dev.perf.PerfOverlayHost
import com.veltanix.manager.features.app_dev.ui.DevWindow
import com.veltanix.manager.features.app_exit.AppCloseReporter
import com.veltanix.manager.features.app_exit.AppCloseTrigger
import com.veltanix.manager.features.app_exit.CriticalOperationGuard
import com.veltanix.manager.features.app_exit.flushBeforeExit
import com.veltanix.manager.features.app_exit.PendingDeviceSaves
import com.veltanix.manager.features.app_navigation.routing.BootCoordinator
import com.veltanix.manager.features.app_navigation.routing.BootState
import com.veltanix.manager.features.app_theme.AppThemeState
import com.veltanix.manager.features.app_theme.ui.AppTheme
import com.veltanix.manager.features.app_update.redux.AppUpdateAction
import com.veltanix.manager.features.app_update.redux.AppUpdateViewModel
import com.veltanix.manager.features.app_wifi.WifiAnalyzer
import com.veltanix.manager.features.os_notifications.NotificationManager
import com.veltanix.manager.ui_components.PhaseIcon
import com.veltanix.manager.ui_components.WindowsTitleBar
import com.veltanix.manager.ui_components.WindowLifecycleListener
import com.veltanix.manager.ui_components.applyOpaqueBlackBackground
import com.veltanix.manager.ui_components.dialogBox.DialogBoxBuilder
import com.veltanix.manager.ui_components.dialogBox.DialogBoxSideEffectHost
import com.veltanix.manager.ui_components.dialogBox.DialogBoxStateItem
import com.veltanix.manager.ui_components.dialogBox.ShowDialogBoxExitingApplication
import com.veltanix.manager.ui_components.keyboard.WindowKeyHandlers
import com.veltanix.manager.ui_components.keyboard.LocalWindowKeyHandlers
import com.veltanix.manager.ui_components.menu.AdditionalMacAppMenuBar
import com.veltanix.manager.ui_components.menu.MenuGroup
import com.veltanix.manager.ui_components.menu.rememberToolMenuGroups
import com.veltanix.manager.ui_components.menu.webLinkActions
import com.veltanix.manager.ui_components.updates.quitBlockedDialog
import com.veltanix.manager.ui_components.window.WindowFullscreenRequest
import com.veltanix.manager.ui_components.window.LocalWindowFullscreen
import com.veltanix.manager.utils.DesktopPlatform
import com.veltanix.manager.utils.FileLocations
import com.veltanix.manager.utils.painterFromResourcePath
import com.veltanix.manager.utils.installMacDesktopHandlers
import com.veltanix.manager.utils.SingleInstanceManager
import com.veltanix.phase_manager.resources.Res
import com.veltanix.phase_manager.resources.app_name
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * Polling interval and upper bound for awaitContentHeight; at 8 ms steps the 1 s cap allows about
 * 125 checks before the window is shown anyway.
 */
private val FULL_WINDOW_CONTENT_POLL = 8.milliseconds
private val FULL_WINDOW_CONTENT_TIMEOUT = 1.seconds
/**
 * Upper bound on flushing pending device saves during exit, so a save that never finishes cannot
 * hold the quit forever.
 */
private val DEVICE_SAVE_EXIT_TIMEOUT = 4.seconds

@Composable
fun ApplicationScope.MainWindow() {
    val appViewModel = koinInject<AppViewModel>()
    val updateViewModel = koinInject<AppUpdateViewModel>()
    val analyticsManager = koinInject<AnalyticsManager>()

    val pendingDeviceSaves = koinInject<PendingDeviceSaves>()

    val crashHandler = koinInject<CrashHandler>()

    val bootCoordinator = koinInject<BootCoordinator>()

    val criticalOperationGuard = koinInject<CriticalOperationGuard>()

    // Once true, this starts onExit and shows the exiting dialog over blurred content; nothing in
    // this file sets it back to false.
    var isExitingApplication by remember { mutableStateOf(false) }
    val windowVisibleState = remember { mutableStateOf(true) }
    val isWindowVisible by windowVisibleState
    val isMacOS = DesktopPlatform.current.isMacOS()
    // On macOS the window stays hidden until its content fills the frame.
    val macWindowConfiguredState = remember { mutableStateOf(!isMacOS) }
    val isMacWindowConfigured by macWindowConfiguredState
    val hasShownOnce = remember { mutableStateOf(false) }
    var isDevWindowVisible by remember { mutableStateOf(false) }

    val applicationName = stringResource(Res.string.app_name)

    // Computed once from the default screen's usable bounds, or the simulated screen's; remember
    // keeps the value fixed across recompositions so the starting size does not shift.
    val initialBounds = remember {
        initialWindowBounds(effectiveUsableBounds(defaultScreen().usableBounds(), SimulatedScreen.usableSize))
    }

    // The position and size arguments are read when the window state is first created; later
    // changes to these expressions do not move or resize the window.
    val windowState = rememberWindowState(
        placement = WindowPlacement.Floating,
        position = if (isDevWindowVisible) {
            WindowPosition(550.dp, 200.dp)
        } else {
            WindowPosition(initialBounds.x.dp, initialBounds.y.dp)
        },
        size = DpSize(initialBounds.width.dp, initialBounds.height.dp),
    )

    var showAboutDialog by remember { mutableStateOf(false) }
    var availableUpdateVersion by remember { mutableStateOf<String?>(null) }
    var isUpdateDialogVisible by remember { mutableStateOf(false) }

    // Keyed remember keeps the lambda's identity stable, so the menu groups and tray that receive
    // it are not rebuilt on every recomposition.
    val onCheckForUpdates: () -> Unit = remember(updateViewModel) {
        { updateViewModel.dispatch(AppUpdateAction.CheckForUpdates) }
    }
    // Shared by the window close request, the tray and the Windows title bar; when the guard
    // refuses, the exit flag stays false and the window remains open.
    val onCloseRequest: () -> Unit = remember(criticalOperationGuard) {
        {
            if (!criticalOperationGuard.refusesQuit()) {
                isExitingApplication = true
            }
        }
    }

    // A non-null blocked operation becomes a dialog whose dismiss action calls dismissBlockedQuit;
    // the dialog is rebuilt only when the blocked operation changes, and the same value triggers a
    // beep further down.
    val blockedQuitState = criticalOperationGuard.blockedQuit.collectAsState()
    val blockedOperation by blockedQuitState
    val quitExplanation = remember(blockedOperation) {
        blockedOperation?.let { quitBlockedDialog(it, criticalOperationGuard::dismissBlockedQuit) }
    }
    // These setters let menu entries open dialogs; a non-null availableUpdateVersion is handed to
    // AppDialogs, and its clear callback sets it back to null.
    val onUpdateAvailable: (String) -> Unit = remember { { version: String -> availableUpdateVersion = version } }
    val onShowUpdateDialog: () -> Unit = remember { { isUpdateDialogVisible = true } }
    val menuGroups = rememberToolMenuGroups(onUpdateAvailable, onShowUpdateDialog, onCheckForUpdates, webLinkActions)

    // Restoring from the tray goes through SingleInstanceManager.publishRestoreRequest instead of
    // changing the window state directly here.
    val onRestore: () -> Unit = remember { { SingleInstanceManager.publishRestoreRequest() } }
    AppTray(onRestore, onCloseRequest, onCheckForUpdates)

    // Runs once when MainWindow enters composition: it logs the start event with the default
    // screen's properties and the number of screens, and on macOS installs handlers whose About
    // action opens the dialog and whose quit check uses refusesQuit.
    LaunchedEffect(Unit) {
        val screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices
        val screenProps = screenProperties(defaultScreen(), screenDevices.size)

        analyticsManager.logEvent("lifecycle_app_started", screenProps)

        if (DesktopPlatform.current.isMacOS()) {
            installMacDesktopHandlers(
                { showAboutDialog = true },
                RefusesQuitFunction(criticalOperationGuard),
            )
        }
    }

    // A single handler registry: the Window's preview key events dispatch into it, and the same
    // instance reaches content through LocalWindowKeyHandlers so children can register their
    // handlers.
    val windowKeyHandlers = remember { WindowKeyHandlers() }
    val contentFullscreen = rememberContentFullscreen(windowState)
    val phaseAppIcon = painterFromResourcePath(PhaseIcon.PHASE_APP_ICON.path)
    val onPreviewKeyEvent = remember { windowKeyHandlers::dispatch }
    // Visibility needs both flags. The window is undecorated everywhere except macOS, because
    // PlatformTitleBar draws the Windows chrome itself.
    Window(
        onCloseRequest = onCloseRequest,
        state = windowState,
        visible = isWindowVisible && isMacWindowConfigured,
        title = applicationName,
        icon = phaseAppIcon,
        undecorated = !DesktopPlatform.current.isMacOS(),
        resizable = true,
        onPreviewKeyEvent = onPreviewKeyEvent,
    ) {
        // These two calls run on every recomposition of the window content.
        FitMinimumSizeToScreen(window)
        applyOpaqueBlackBackground(window)

        // Keyed on Unit inside the branch, so onExit starts once when the flag turns true and is
        // cancelled only if this branch leaves composition.
        if (isExitingApplication) {
            LaunchedEffect(Unit) {
                mainWindowExit(this@MainWindow, analyticsManager, pendingDeviceSaves)
            }
        }

        LaunchedEffect(blockedOperation) {
            if (blockedOperation != null) {
                Toolkit.getDefaultToolkit().beep()
                restoreOnBlockedQuit(blockedQuitState)
            }
        }

        // On macOS the content is extended under a transparent title bar. The window is revealed
        // only after the content pane's height matches the window's: with an 800 px window,
        // polling continues while the pane reports any other height, for up to 1 s.
        LaunchedEffect(window, isMacOS) {
            bootstrapMacWindow(isMacOS, window, macWindowConfiguredState)
        }
        // Restore requests from the tray, a blocked quit or a second launch show and raise the
        // window.
        LaunchedEffect(window) {
            collectRestoreRequests(windowState, window, this, windowVisibleState)
        }
        // Reads the current AppViewModel state snapshot and then collects its locale flow; the
        // locale keys the whole AppRoot subtree.
        val appLocaleState by appViewModel.state.value.appLocaleState.collectAsStateWithLifecycle()

        // Windows only: this remembers whether the window was maximized the last time it was
        // shown. If it was maximized, then minimized, and comes back Floating, it is set back to
        // Maximized, with input disabled around the placement change.
        var wasWindowMaximized by remember { mutableStateOf(false) }
        LaunchedEffect(
            isWindowVisible,
            isMacWindowConfigured,
            windowState.isMinimized,
        ) {
            if (isMacWindowConfigured && isWindowVisible && !windowState.isMinimized) {
                if (DesktopPlatform.current.isWindows()) {
                    if (windowState.placement == WindowPlacement.Floating && wasWindowMaximized) {
                        window.isEnabled = false
                        windowState.placement = WindowPlacement.Maximized
                        delay(1.milliseconds)
                        window.isEnabled = true
                    }
                    wasWindowMaximized = windowState.placement == WindowPlacement.Maximized
                }
            }
        }
        // A maximize or restore from the title bar changes only the placement; it is recorded here
        // while the window is shown, so a later minimize knows what to come back to.
        LaunchedEffect(windowState.placement) {
            if (!windowState.isMinimized) wasWindowMaximized = windowState.placement == WindowPlacement.Maximized
        }

        // The first-activation focus listener is installed only on Windows and removed when the
        // window is disposed, so it is never left attached.
        DisposableEffect(window) {
            val focusOnFirstActivationListener =
                window.takeIf { DesktopPlatform.current.isWindows() }?.focusOnFirstActivation()
            WindowListenerDisposable(focusOnFirstActivationListener, window)
        }

        // snapshotFlow emits the current value first and then each change, so the window is
        // brought to front at start and whenever it becomes visible while not minimized.
        LaunchedEffect(window) {
            snapshotFlow { isWindowVisible && isMacWindowConfigured }
                .collect {
                    focusOnFirstShow(windowState, window, macWindowConfiguredState, windowVisibleState, hasShownOnce)
                }
        }

        // Replaces the window's exception handler on every recomposition, always pointing at the
        // current CrashHandler.
        window.handleCrash(crashHandler)

        val appThemeState by appViewModel.state.value.appThemeState.collectAsState()

        Box(modifier = Modifier.fillMaxSize()) {
            CompositionLocalProvider(
                LocalWindowKeyHandlers provides windowKeyHandlers,
                LocalWindowFullscreen provides contentFullscreen,
            ) {
                // Receives the key handlers and fullscreen request through composition locals
                // rather than parameters.
                AppRoot(
                    appThemeState = appThemeState,
                    appLocale = appLocaleState.locale,
                    isExiting = isExitingApplication,
                    quitExplanation = quitExplanation,
                    appViewModel = appViewModel,
                    bootCoordinator = bootCoordinator,
                )
            }

            // Placed after AppRoot in the same Box so the title bar draws on top of the app
            // content.
            PlatformTitleBar(
                windowState = windowState,
                isContentFullscreen = contentFullscreen.isOn(),
                menuGroups = menuGroups,
                onAboutClick = { showAboutDialog = true },
                onCloseWindow = onCloseRequest,
            )

            // Attaches window lifecycle tracking inside the content Box, alongside the developer
            // performance hosts below.
            WindowLifecycleListener(window)

            DensityTraceHost(this@Window)
            PerfOverlayHost()
        }
        if (isDevWindowVisible) {
            DevWindow { isDevWindowVisible = false }
        }

        // Dialog flags go in as values and come back through the three reset callbacks, so
        // MainWindow remains the only owner of that state.
        AppDialogs(
            appThemeState,
            showAboutDialog,
            availableUpdateVersion,
            isUpdateDialogVisible,
            { showAboutDialog = false },
            { availableUpdateVersion = null },
            { isUpdateDialogVisible = false },
        )
    }
}

/**
 * Renders the themed app with a splash overlay, side-effect dialogs, the quit-blocked explanation
 * and the exit overlay, all stacked in one Box. Splash example: if booting finishes at 200 ms, the
 * splash stays until 450 ms and then fades for 300 ms; if booting runs for 2 s, it stays until
 * BootState leaves RUNNING.
 */
@Composable
private fun AppRoot(
    appThemeState: AppThemeState,
    appLocale: Locale,
    isExiting: Boolean,
    quitExplanation: DialogBoxStateItem?,
    appViewModel: AppViewModel,
    bootCoordinator: BootCoordinator,
) {
    val bootState by bootCoordinator.state.collectAsStateWithLifecycle()
    var isMinimumSplashElapsed by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        delay(450.milliseconds)
        isMinimumSplashElapsed = true
    }

    // The splash stays up for a minimum time and for as long as booting runs.
    val shouldShowSplash = !isMinimumSplashElapsed || bootState == BootState.RUNNING

    // One HazeState is shared: while exiting, the App content becomes the haze source, and
    // ShowDialogBoxExitingApplication uses the same state to blur what lies behind it.
    val hazeState = remember { HazeState() }
    AppTheme(appThemeState) {
        // A locale change discards and recreates the entire subtree, so every string is loaded
        // again and all remembered state below this point is lost.
        key(appLocale) {
            Box(modifier = Modifier.fillMaxSize()) {
                Box(
                    modifier = if (isExiting) {
                        Modifier.hazeSource(state = hazeState)
                    } else {
                        Modifier
                    },
                ) {
                    App()
                }

                AppSideEffectDialogBoxAndSnackbar(appViewModel.effects)
                // Update dialogs are held back while the splash is showing and are shown only
                // after it has gone.
                DialogBoxSideEffectHost(
                    koinInject<AppUpdateViewModel>().effects,
                    !shouldShowSplash,
                )

                // The quit-blocked explanation is hidden once exiting has begun, so it cannot
                // stack on the exit dialog.
                if (!isExiting) {
                    quitExplanation?.let { DialogBoxBuilder(it, {}) }
                }

                // Declared after the content so the splash covers it while visible.
                AnimatedVisibility(
                    visible = shouldShowSplash,
                    enter = fadeIn(animationSpec = tween(durationMillis = 300)),
                    exit = fadeOut(animationSpec = tween(durationMillis = 300)),
                ) {
                    SplashScreen()
                }

                if (isExiting) {
                    ShowDialogBoxExitingApplication(hazeState)
                }
            }
        }
    }
}

/**
 * Wraps window placement as a fullscreen request. Entering records the current placement and
 * returns a restore action: from Maximized, entering sets Fullscreen and restoring sets Maximized
 * again. The effect reports every placement change, including ones made outside the request.
 */
@Composable
private fun rememberContentFullscreen(windowState: WindowState): WindowFullscreenRequest {
    val contentFullscreen = remember(windowState) {
        WindowFullscreenRequest(
            { windowState.placement == WindowPlacement.Fullscreen },
            {
                val savedPlacement = windowState.placement
                windowState.placement = WindowPlacement.Fullscreen
                { windowState.placement = savedPlacement }
            },
        )
    }
    LaunchedEffect(contentFullscreen, windowState.placement) {
        contentFullscreen.onWindowChanged(windowState.placement == WindowPlacement.Fullscreen)
    }
    return contentFullscreen
}

/**
 * On Windows a custom title bar is drawn unless content is fullscreen; its minimize action toggles
 * isMinimized and its maximize action switches between Maximized and Floating. On macOS the native
 * bar stays and only extra menus are added; any other platform is logged.
 */
@Composable
private fun FrameWindowScope.PlatformTitleBar(
    windowState: WindowState,
    isContentFullscreen: Boolean,
    menuGroups: List<MenuGroup>,
    onAboutClick: () -> Unit,
    onCloseWindow: () -> Unit,
) {
    when (DesktopPlatform.current) {
        DesktopPlatform.Windows -> {
            if (!isContentFullscreen) {
                val isFloating = windowState.placement == WindowPlacement.Floating
                WindowsTitleBar(
                    isFloating,
                    onAboutClick,
                    menuGroups,
                    onCloseWindow,
                    { windowState.isMinimized = !windowState.isMinimized },
                    {
                        window.placement = if (window.placement == WindowPlacement.Maximized) {
                            WindowPlacement.Floating
                        } else {
                            WindowPlacement.Maximized
                        }
                    },
                    koinInject<NotificationManager>(),
                    koinInject<WifiAnalyzer>(),
                )
            }
        }

        DesktopPlatform.MacOS -> {
            AdditionalMacAppMenuBar(menuGroups)
        }

        else -> Logger.custom(
            "UNEXPECTED_STATE",
            "Unsupported platform for window title bar configuration: ${DesktopPlatform.current}",
        )
    }
}

/**
 * Polls until the content pane height equals expected. If the timeout passes first,
 * withTimeoutOrNull yields null and the elvis branch logs; showing the window is left to the
 * caller.
 */
internal suspend fun ComposeWindow.awaitContentHeight(expected: Int) {
    withTimeoutOrNull(FULL_WINDOW_CONTENT_TIMEOUT) {
        while (contentPane.height != expected) delay(FULL_WINDOW_CONTENT_POLL)
    } ?: Logger.custom("UNEXPECTED_STATE", "Window content never reached $expected; showing the window anyway.")
}

/**
 * The order matters: the close is reported first, then device saves get at most 4 s and are
 * cancelled if they run longer. Analytics is flushed on the IO dispatcher, and after a short pause
 * the application exits.
 */
internal suspend fun ApplicationScope.onExit(
    analyticsManager: AnalyticsManager,
    pendingDeviceSaves: PendingDeviceSaves,
) {
    AppCloseReporter.default.report(analyticsManager, AppCloseTrigger.QUIT)

    withTimeoutOrNull(DEVICE_SAVE_EXIT_TIMEOUT) {
        pendingDeviceSaves.flushAll()
    }

    withContext(Dispatchers.IO) {
        flushBeforeExit(analyticsManager)
    }

    delay(100.milliseconds)
    exitApplication()
}

/**
 * captureFatal is wrapped in runCatching, so a failure while reporting still yields a null id, and
 * logs are saved and the crash dialog is shown regardless.
 */
private fun ComposeWindow.handleCrash(crashHandler: CrashHandler) {
    exceptionHandler = WindowExceptionHandler { throwable ->
        val sentryId = runCatching { crashHandler.captureFatal(throwable) }.getOrNull()
        Logger.saveLogsWithAlsoStdOut(FileLocations.logsFolder().absolutePath)
        crashHandler.showCrashDialog(throwable, sentryId)
        throwable.printStackTrace()
    }
}
