/*
 * Internal event carrying the product the user tapped in the product grid.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.ui.business.notification.BCUiEventType

class ChooseProductViewEventOnSelected(val product: BCVendingMachineProduct) : ChooseProductViewEvent(
    BCUiEventType.INTERNAL,
)
