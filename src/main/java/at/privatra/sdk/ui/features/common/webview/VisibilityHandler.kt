package at.privatra.sdk.ui.features.common.webview

import android.view.View

/**
 * Hands the view whose visibility a web view changes to the runnable that changes it.
 */
internal class VisibilityHandler(@JvmField val container: View)
