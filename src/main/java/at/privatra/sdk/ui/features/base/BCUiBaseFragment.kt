/*
 * Sets the locale from LocaleProvider on the context before the base onCreate runs, so every
 * subclass gets it.
 */
package at.privatra.sdk.ui.features.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.presentation.viewservices.locale.LocaleProvider

open class BCUiBaseFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        LocaleProvider.setLocale(requireContext())
        super.onCreate(savedInstanceState)
    }
}
