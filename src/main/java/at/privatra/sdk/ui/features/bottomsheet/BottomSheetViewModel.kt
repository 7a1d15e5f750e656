/*
 * Holds a bottom sheet's state: its height, taken as a percentage of the display height, the
 * fragment it shows, and a stack of titles. Title updates from the web view and VAS web view event
 * streams replace the top title, but only while a fragment of the matching type is showing. update
 * pushes a title and popBackStack removes one, and both changes reach observers through title.
 * Back and close presses become navigateBack and dismiss signals, and onDismissed posts a close
 * event with the sheet's tag. initialize must run before any method that reads model.
 */
package at.privatra.sdk.ui.features.bottomsheet

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.common.webview.BCUiWebNavigable
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEvent
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnTitleUpdated
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.features.webview.BCUiWebViewEvent
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnTitleUpdated
import at.privatra.sdk.ui.features.webview.BCUiWebViewFragment
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.getDisplayHeight
import at.privatra.sdk.ui.utils.rx.subscribeIO

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.disposables.CompositeDisposable

import java.util.Stack

internal class BottomSheetViewModel(savedStateHandle: SavedStateHandle, val context: Context, val notificationRepository: NotificationRepository) : ViewModel() {
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Titles pushed while hideTitle is false; the top entry is what title shows.
     */
    private val backStack = Stack<String>()
    val title = BehaviorRelay.createDefault("")
    val navigateBack = PublishRelay.create<Unit>()
    val dismiss = PublishRelay.create<Unit>()
    lateinit var content: Fragment
        private set

    val height: Int
        get() {
            // A non-positive percentage gives 0. For example, a 2000 px display at 60 percent
            // gives 1200.
            return if (model.heightInPercent > 0) {
                val maxHeight = context.getDisplayHeight()
                (maxHeight * model.heightInPercent.toFloat() / 100).toInt()
            } else {
                0
            }
        }

    /**
     * Space above the sheet; with the 60 percent example it is 800 px, and at height 0 it is the
     * whole display.
     */
    val topMargin: Int
        get() = context.getDisplayHeight() - height

    /**
     * Sheet height minus 45 dp, kept at 0 or more so a small or zero height never goes negative.
     */
    val contentHeight: Int
        get() = (height - context.dpToPx(45)).coerceAtLeast(0)

    private lateinit var model: BottomSheetModel

    init {
        disposables.add(notificationRepository.vasWebViewEvent.subscribeIO { event ->
            if (event is BCUiVasWebViewEventOnTitleUpdated && ::model.isInitialized && isInitialized() && content is BCUiVasWebViewFragment) {
                try {
                    // Replaces the top title instead of stacking a new one; on an empty stack the
                    // pop throws, the exception is ignored, and the title is simply pushed.
                    backStack.pop()
                } catch (e: Exception) {
                }
                pushTitle(event.title)
            }
        })

        disposables.add(notificationRepository.webViewEvent.subscribeIO { event ->
            if (event is BCUiWebViewEventOnTitleUpdated && !model.hideTitle && isInitialized() && content is BCUiWebViewFragment) {
                try {
                    backStack.pop()
                } catch (e: Exception) {
                }
                pushTitle(event.title)
            }
        })
    }

    /**
     * Does nothing when hideTitle is set, so the stack and title stay unchanged.
     */
    private fun pushTitle(title: String) {
        if (!model.hideTitle) {
            backStack.push(title)
            this.title.accept(title)
        }
    }

    fun initialize(model: BottomSheetModel) {
        this.model = model

        // content is only assigned when the model reports it is initialized; otherwise it stays
        // unset until update.
        if (model.isInitialized) {
            content = model.content
        }
        pushTitle(model.title.orEmpty())
    }

    fun isInitialized() = ::content.isInitialized

    /**
     * The content gets the first chance to go back; navigateBack is emitted only if the content
     * does not handle it, and nothing happens before content is set.
     */
    fun onBackPressed() {
        if (isInitialized()) {
            (content as? BCUiWebNavigable)?.let {
                if (it.navigateBack()) {
                    return
                }
            }

            navigateBack.accept(Unit)
        }
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun onClosePressed() {
        dismiss.accept(Unit)
    }

    fun onDismissed() {
        notificationRepository.post(BottomSheetViewEventOnClose(model.tag.orEmpty()))
    }

    fun popBackStack() {
        // On an empty stack nothing is popped.
        if (backStack.isNotEmpty()) {
            backStack.pop()
        }
        // Emits the new top title, or an empty string once the stack is empty.
        title.accept(backStack.lastOrNull().orEmpty())
    }

    fun update(title: String?, content: Fragment) {
        // A null title repeats the current top title, so each update still adds one entry for a
        // later popBackStack to remove.
        pushTitle(title ?: backStack.lastOrNull().orEmpty())
        this.content = content
    }
}
