/*
 * Holds the one flag that chooses the dark or light palette.
 */
package com.veltanix.manager.features.app_theme

data class AppThemeState(val isDark: Boolean = false)
