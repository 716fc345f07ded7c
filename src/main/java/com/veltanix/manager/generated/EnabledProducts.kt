/*
 * Holds the fixed, read-only list of enabled product plugins.
 */
package com.veltanix.manager.generated

import com.veltanix.manager.product.ProductPlugin
import com.veltanix.manager.product.phaseessential.PhaseEssentialPlugin

/**
 * Entries keep their listed order.
 */
val enabledProductPlugins: List<ProductPlugin> = listOf(
    // phaseessential
    PhaseEssentialPlugin,
)
