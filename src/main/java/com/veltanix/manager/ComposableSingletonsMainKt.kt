/*
 * Holds one shared composable ApplicationScope lambda that shows MainWindow.
 */
package com.veltanix.manager

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.ApplicationScope

object `ComposableSingletons$MainKt` {
  internal val `lambda$1293414616`: @Composable ApplicationScope.() -> Unit = {
    MainWindow()
  }
}
