/*
 * Holds the vending machine shown in the product grid and posts selection events. initialize must
 * run before products or currency are read, since both read the lateinit machine; currency falls
 * back to EUR when the machine has none.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import android.content.Context

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.ui.business.bluebuy.VendingMachine
import at.privatra.sdk.ui.business.models.Currency
import at.privatra.sdk.ui.business.notification.NotificationRepository

class ChooseProductViewModel(
    savedStateHandle: SavedStateHandle,
    private val appContext: Context,
    private val notificationRepository: NotificationRepository,
) : ViewModel() {
    lateinit var machine: VendingMachine

    fun initialize(machine: VendingMachine) {
        this.machine = machine
    }

    val products: List<BCVendingMachineProduct>?
        get() = machine.products

    val currency: Currency
        get() = Currency(machine.currency ?: "EUR")

    val context: Context
        get() = this.appContext

    /**
     * Each tap posts an internal selection event to the notification repository.
     */
    fun onSelected(product: BCVendingMachineProduct) {
        notificationRepository.post(ChooseProductViewEventOnSelected(product))
    }
}
