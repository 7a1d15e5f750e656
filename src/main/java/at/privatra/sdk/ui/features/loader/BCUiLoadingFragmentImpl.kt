/*
 * Builds the concrete loading fragment. The factory stores the chosen indicator style in the
 * fragment's arguments, and onCreateView reads it back to pick a light or dark layout. During
 * creation the fragment sets up injection with its context and applies the SDK theme to the host
 * activity.
 */
package at.privatra.sdk.ui.features.loader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent

internal class BCUiLoadingFragmentImpl : BCUiLoadingFragment(), KoinComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection setup runs before super.onCreate, so it is in place before the base fragment
        // does its own creation work.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)

        // The theme is set on the host activity, not on this fragment alone, and it is applied
        // after super.onCreate.
        activity?.setTheme(R.style.BCUi_Theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only LIGHT selects the light layout. Missing arguments, a missing key or any other style
        // fall through to the dark layout.
        return when (arguments?.getSerializable(EXTRA_STYLE) as? BCUiLoadingIndicatorStyle) {
            BCUiLoadingIndicatorStyle.LIGHT -> inflater.inflate(R.layout.bcui_fragment_loading_light, container, false)
            else -> inflater.inflate(R.layout.bcui_fragment_loading_dark, container, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun createInstance(style: BCUiLoadingIndicatorStyle): BCUiLoadingFragment {
            val fragment = BCUiLoadingFragmentImpl()

            // The style goes into the arguments rather than a field, so the framework restores it
            // when it recreates the fragment and onCreateView still finds it.
            val args = Bundle(1)
            args.putSerializable(EXTRA_STYLE, style)
            fragment.arguments = args

            return fragment
        }

        private const val EXTRA_STYLE: String = "EXTRA_STYLE"
    }
}
