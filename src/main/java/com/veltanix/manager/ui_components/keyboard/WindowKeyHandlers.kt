package com.veltanix.manager.ui_components.keyboard

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.input.key.KeyEvent

/** The window's key handlers; the newest sees each event first, and one that returns true consumes it. */
class WindowKeyHandlers {
    private val handlers = mutableListOf<(KeyEvent) -> Boolean>()

    /** Adds [handler]; the returned function removes it again. */
    fun register(handler: (KeyEvent) -> Boolean): () -> Unit {
        handlers.add(handler)
        return { handlers.remove(handler) }
    }

    fun dispatch(event: KeyEvent): Boolean = handlers.asReversed().any { it(event) }
}

val LocalWindowKeyHandlers = staticCompositionLocalOf { WindowKeyHandlers() }
