package at.privatra.sdk.ui.features.genericchooser

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * View model for the generic chooser screen.
 *
 * @constructor
 *
 * @param context Context to access app resources.
 * @param notificationRepository Responsible for sending events from views to other layers of app.
 */
class GenericChooserViewModel(
    savedStateHandle: SavedStateHandle,
    val context: Context,
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    /**
     * Not kept in the saved state handle; it is set again from the arguments when the view is
     * created.
     */
    var title: String? = null

    /**
     * Starts empty so subscribers get a value at once; an empty list keeps the loading view
     * visible.
     */
    val items = BehaviorRelay.createDefault<List<GenericChooserModel>>(emptyList())

    // region UI-Events
    // ------------------------------------------------------------------------
    fun onSelected(index: Int) {
        notificationRepository.post(GenericChooserViewEventOnSelected(index))
    }

    fun update(items: List<GenericChooserModel>?) {
        // Null is treated as an empty list.
        this.items.accept(items ?: emptyList())
    }
}
