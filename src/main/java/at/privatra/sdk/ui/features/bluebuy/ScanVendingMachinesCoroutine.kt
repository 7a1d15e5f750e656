package at.privatra.sdk.ui.features.bluebuy

/**
 * Hands the location straight to the repository, with no checks or error handling of its own.
 */
internal suspend fun BCUiBluebuyViewModel.scanVendingMachines(
    location: String,
) {
    blueBuyRepository.startScanForVendingMachines(location)
}
