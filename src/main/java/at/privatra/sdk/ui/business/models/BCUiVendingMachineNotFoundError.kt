/*
 * A stateless singleton BCUiError subtype, so every use shares one instance.
 */
package at.privatra.sdk.ui.business.models

object BCUiVendingMachineNotFoundError : BCUiError()
