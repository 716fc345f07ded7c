package com.veltanix.manager.ui_components.updates

import com.veltanix.manager.features.app_exit.CriticalOperation
import com.veltanix.manager.ui_components.dialogBox.DialogBoxButton
import com.veltanix.manager.ui_components.dialogBox.DialogBoxStateItem

/** Tells the user which operation keeps the app from quitting. */
fun quitBlockedDialog(operation: CriticalOperation, onDismiss: () -> Unit) = DialogBoxStateItem(
    title = "Phase Manager can't quit yet",
    text = "${operation.name} is still running. Quit again once it has finished.",
    buttons = listOf(DialogBoxButton("OK", onDismiss)),
)
