package com.veltanix.manager.utils

import java.awt.Desktop

/** The app menu's About opens [onAbout]; a quit asked of the app menu is cancelled while [refusesQuit]. */
fun installMacDesktopHandlers(onAbout: () -> Unit, refusesQuit: () -> Boolean) {
    val desktop = Desktop.getDesktop()
    if (desktop.isSupported(Desktop.Action.APP_ABOUT)) desktop.setAboutHandler { onAbout() }
    if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
        desktop.setQuitHandler { _, response -> if (refusesQuit()) response.cancelQuit() else response.performQuit() }
    }
}
