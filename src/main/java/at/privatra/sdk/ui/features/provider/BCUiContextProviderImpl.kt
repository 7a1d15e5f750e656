package at.privatra.sdk.ui.features.provider

import androidx.fragment.app.FragmentActivity

/**
 * Implementation of a [BCUiContextProvider] for handling requests based on a specific activity
 */
internal class BCUiContextProviderImpl(override val activity: FragmentActivity) : BCUiContextProvider
