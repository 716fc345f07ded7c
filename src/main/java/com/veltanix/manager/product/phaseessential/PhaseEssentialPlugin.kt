/*
 * Registers the Phase Essential product in two parts. The first is a Koin singleton
 * TrayContribution, qualified by the family name, whose single row opens this product through the
 * app view model. The second is a worker, chosen by its own launch argument, that prints a banner
 * and then lists the USB devices.
 */
package com.veltanix.manager.product.phaseessential

import com.veltanix.manager.features.app.redux.AppAction
import com.veltanix.manager.features.app.redux.AppViewModel
import com.veltanix.manager.features.usb_worker.IsolatedUsbWorkerMain
import com.veltanix.manager.product.ProductFamily
import com.veltanix.manager.product.ProductPlugin
import com.veltanix.manager.product.ProductWorker
import com.veltanix.manager.ui_components.menu.MenuRow
import com.veltanix.manager.ui_components.menu.TrayContribution
import com.veltanix.manager.utils.SingleInstanceManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.qualifier.named
import org.koin.dsl.module

object PhaseEssentialPlugin : ProductPlugin {
    override val family = ProductFamily("phaseessential", "Phase Essential")

    override val koinModule = module {
        // The qualifier must be family.name, since that is the key by which this product's
        // TrayContribution is looked up.
        single<TrayContribution>(named(family.name)) {
            val appViewModel = get<AppViewModel>()
            object : TrayContribution {
                // The rows are fixed, so the flow holds one list and never emits another.
                override val rows: StateFlow<List<MenuRow>> = MutableStateFlow(
                    listOf(
                        MenuRow(family.displayName) {
                            appViewModel.dispatch(AppAction.OpenProduct(family.name))
                            SingleInstanceManager.publishRestoreRequest()
                        },
                    ),
                )
            }
        }
    }

    /**
     * Runs in place of the app when the launch arguments contain this flag; the USB listing is
     * called with no arguments.
     */
    override val worker = ProductWorker("--phaseessential-worker") {
        println("${family.displayName} worker")
        IsolatedUsbWorkerMain.main(emptyArray())
    }
}
