/*
 * Wraps content in a Material theme whose colours are dark when state.isDark is set and light
 * otherwise.
 */
package com.veltanix.manager.features.app_theme.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import com.veltanix.manager.features.app_theme.AppThemeState

@Composable
fun AppTheme(state: AppThemeState, content: @Composable () -> Unit) {
    MaterialTheme(colors = if (state.isDark) darkColors() else lightColors()) {
        // The Surface paints the theme's surface colour behind the content and gives it the
        // matching content colour.
        Surface(content = content)
    }
}
