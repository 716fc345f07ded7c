/*
 * Holds one shared composable AnimatedVisibilityScope lambda that shows SplashScreen, stored in an
 * object field.
 */
package com.veltanix.manager

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.veltanix.manager.features.app.ui.SplashScreen

object `ComposableSingletons$MainWindowKt` {
  internal val `lambda$-1142691145`: @Composable AnimatedVisibilityScope.() -> Unit = {
    SplashScreen()
  }
}
