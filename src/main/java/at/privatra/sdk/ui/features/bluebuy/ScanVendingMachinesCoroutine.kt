package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.ui.business.models.map

/**
 * Hands the location straight to the repository, with no checks or error handling of its own.
 */
internal suspend fun BCUiBluebuyViewModel.scanVendingMachines(
    location: String?,
) {
    blueBuyRepository.startScanForVendingMachines(location)
}

/**
 * Scans for the machine with this SSID, or for any machine without one; a failure is posted as a
 * Bluebuy error event instead of being thrown.
 */
internal suspend fun ScanVendingMachinesCoroutine(scope: BCUiBluebuyViewModel, vendingMachineSsid: String?) {
    try {
        scope.scanVendingMachines(vendingMachineSsid)
    } catch (e: Exception) {
        scope.notificationRepository.post(BCUiBluebuyViewEventOnError(e.map()))
    }
}
