package at.privatra.sdk.ui.libraries.com.google.zxing

/*
 * The SDK's names for the ZXing barcode library (com.google.zxing:core), which the build takes
 * from the Maven registry.
 */
typealias Lib__BarcodeFormat = com.google.zxing.BarcodeFormat
typealias Lib__EncodeHintType = com.google.zxing.EncodeHintType
typealias Lib__MultiFormatWriter = com.google.zxing.MultiFormatWriter
typealias Lib__Result = com.google.zxing.Result
typealias Lib__ResultPoint = com.google.zxing.ResultPoint
