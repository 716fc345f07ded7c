package com.veltanix.manager.ui_components

/** Image resources by class-path location. */
enum class PhaseIcon(val path: String) {
    PHASE_APP_ICON("icons/phase_app_icon.png"),
}
