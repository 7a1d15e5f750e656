package at.privatra.sdk.ui.business.models

/**
 * There is no VendingMachine connected.
 */
object BCUiNoVendingMachineConnectedError : BCUiError()
