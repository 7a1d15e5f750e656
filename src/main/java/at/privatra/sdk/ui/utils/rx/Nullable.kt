package at.privatra.sdk.ui.utils.rx

/**
 * Box class for values that may be null.
 */
data class Nullable<T>(var value: T?)
