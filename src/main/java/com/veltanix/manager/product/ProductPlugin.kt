package com.veltanix.manager.product

import org.koin.core.module.Module

/** A product line; [name] is also the Koin qualifier of its TrayContribution. */
data class ProductFamily(val name: String, val displayName: String)

/** A worker that runs instead of the app when [argument] is among the launch arguments. */
class ProductWorker(val argument: String, val run: () -> Unit)

interface ProductPlugin {
    val family: ProductFamily
    val koinModule: Module
    val worker: ProductWorker?
}

class InstalledProducts(val plugins: List<ProductPlugin>) {
    val families: List<ProductFamily> = plugins.map { it.family }
}

/** The worker of the first plugin whose worker argument [args] hold, or null. */
fun workerFor(plugins: List<ProductPlugin>, args: Array<String>): (() -> Unit)? =
    plugins.firstNotNullOfOrNull { plugin -> plugin.worker?.takeIf { it.argument in args }?.run }
