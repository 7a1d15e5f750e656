/*
 * Default bottom sheet height of 95 percent, used by BottomSheetModel.
 */
@file:JvmName("BottomSheetModelKt")

package at.privatra.sdk.ui.business.models

const val DEFAULT_HEIGHT = 95
