package at.privatra.sdk.ui.business.models

/**
 * A class containing PIN length for Other
 * @param length Length
 * @constructor Sets [length] as PIN length
 */
class Other(length: Int) : PinLength(length)
