/*
 * Shows a BCUiDialogModel full-screen as a dialog. The fragment keeps the model, places a
 * BCUiDialogFragment built from it in its layout, and makes every model action also close the
 * dialog. When the fragment is destroyed, it posts EventDialogClosed through the injected
 * NotificationRepository so that listeners learn the dialog is gone.
 */
package at.privatra.sdk.ui.presentation.views.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.dialog.BCUiDialogFragment
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.dialog.EventDialogClosed
import org.koin.core.inject

internal class MessageDialog : DialogFragment(), KoinComponent {

    /**
     * Set by createInstance, which keeps it in the arguments too, for a dialog that the system
     * creates again; build the dialog through createInstance.
     */
    private lateinit var model: BCUiDialogModel

    private val notificationRepository by inject<NotificationRepository>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An instance that the system creates again has no model field set, so the model is read
        // back from the arguments. If the arguments lack it too, model stays unset and
        // onCreateView throws on access.
        if (!::model.isInitialized) arguments?.getParcelable<BCUiDialogModel>(EXTRA_MODEL)?.let { model = it }
        // The style is set here, before the dialog is created, so that the full-screen theme
        // applies.
        setStyle(STYLE_NORMAL, R.style.BCUi_Theme_FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.bcui_dialog, container, false)

        // A dialog that the system creates again has its content fragment back already.
        if (childFragmentManager.findFragmentById(R.id.container) == null) childFragmentManager.beginTransaction().apply {
            add(R.id.container, BCUiDialogFragment.createInstance(model))
            commitAllowingStateLoss()
        }

        // Each action is replaced by a lambda that runs the old action, if there is one, and then
        // dismisses. The list that map returns is not kept; only the changes to the model's
        // actions matter.
        model.actions?.map {
            val action = it.action
            it.action = {
                action?.invoke()
                dismiss()
            }
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        notificationRepository.post(EventDialogClosed)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val EXTRA_MODEL = "EXTRA_MODEL"

        fun createInstance(model: BCUiDialogModel): MessageDialog =
            MessageDialog().apply {
                this.model = model
                arguments = Bundle(1).apply { putParcelable(EXTRA_MODEL, model) }
            }
    }
}
