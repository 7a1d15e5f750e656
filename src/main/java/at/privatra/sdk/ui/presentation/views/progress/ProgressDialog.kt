/*
 * Shows a full-screen dialog whose layout holds the loading view that the injected
 * ProviderRepository supplies in its dark style.
 */
package at.privatra.sdk.ui.presentation.views.progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.KoinComponent
import org.koin.android.ext.android.inject

internal class ProgressDialog : DialogFragment(), KoinComponent {

    private val providerRepository by inject<ProviderRepository>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the dialog is created so that the full-screen theme applies.
        setStyle(STYLE_NORMAL, R.style.BCUi_Theme_FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.bcui_dialog, container, false)

        childFragmentManager.beginTransaction().apply {
            // Without a loading view provider this throws while the view is created, so the
            // provider must be registered before the dialog is shown.
            add(R.id.loadingContainer,
                providerRepository.loadingViewProvider?.getLoadingView(BCUiLoadingIndicatorStyle.DARK) ?: throw Exception("Loading view provider provider not set!"))
            commitAllowingStateLoss()
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog's window exists, so that the window fills the screen
        // instead of wrapping its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun createInstance(): ProgressDialog = ProgressDialog()
    }
}
