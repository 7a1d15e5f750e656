package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner

/*
 * The SDK's names for the camera barcode scanner (com.journeyapps:zxing-android-embedded), which
 * the build takes from the Maven registry.
 */
typealias Lib__DecoratedBarcodeView = com.journeyapps.barcodescanner.DecoratedBarcodeView
typealias Lib__BarcodeCallback = com.journeyapps.barcodescanner.BarcodeCallback
typealias Lib__BarcodeResult = com.journeyapps.barcodescanner.BarcodeResult
