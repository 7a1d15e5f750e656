/*
 * Converts the public BCUiEnvironment into the environment enums of the Bluetooth and token
 * managers, mapping each constant to the one of the same name, so a single setting can configure
 * both layers.
 */
@file:JvmName("BCUiEnvironmentKt")

package at.privatra.sdk.ui.business.models

import at.privatra.sdk.bluetooth.BCBluetoothManager
import at.privatra.sdk.token.BCTokenManager

/**
 * Maps the client provided [BCUiEnvironment] to the [BCBluetoothManager.Environment].
 */
fun BCUiEnvironment.toBluetoothEnvironment(): BCBluetoothManager.Environment {
    // The when has no else branch, so a new BCUiEnvironment constant won't compile until it is
    // mapped here.
    return when (this) {
        BCUiEnvironment.PRODUCTION -> BCBluetoothManager.Environment.PRODUCTION
        BCUiEnvironment.SANDBOX -> BCBluetoothManager.Environment.SANDBOX
        BCUiEnvironment.STAGING -> BCBluetoothManager.Environment.STAGING
    }
}

/**
 * Maps the client provided [BCUiEnvironment] to the [BCTokenManager.Environment].
 */
fun BCUiEnvironment.toTokenEnvironment(): BCTokenManager.Environment {
    // The constants are listed one by one, as in the Bluetooth mapping.
    return when (this) {
        BCUiEnvironment.PRODUCTION -> BCTokenManager.Environment.PRODUCTION
        BCUiEnvironment.SANDBOX -> BCTokenManager.Environment.SANDBOX
        BCUiEnvironment.STAGING -> BCTokenManager.Environment.STAGING
    }
}
