/*
 * Adapts a BCVendingMachine for the UI layer: setCallbacks registers its connection and product
 * callbacks in one call, and toVendingMachine copies it into a parcelable VendingMachine.
 */
@file:JvmName("VendingMachineKt")

package at.privatra.sdk.ui.business.bluebuy

import at.privatra.sdk.bluetooth.BCVendingMachine
import at.privatra.sdk.bluetooth.BCVendingMachine.BCVendingMachineConnectionCallback
import at.privatra.sdk.bluetooth.BCVendingMachine.BCVendingMachineProductCallback

internal fun BCVendingMachine.setCallbacks(
    connectionCallback: BCVendingMachineConnectionCallback,
    productCallBack: BCVendingMachineProductCallback
) {
    setConnectionCallback(connectionCallback)
    setProductCallback(productCallBack)
}

internal fun BCVendingMachine.toVendingMachine(): VendingMachine {
    // The machine's ssid becomes the id and its name the title.
    return VendingMachine(
        ssid, name, products, currency
    )
}
