/*
 * The header is a horizontal row built in code: the name text takes the spare width, followed by
 * three buttons. Assigning viewModel refreshes the name and each button's visibility and enabled
 * state. Clicks post events through the injected notification repository whatever the model says.
 */
package at.privatra.sdk.ui.presentation.views.cardheader

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnScanClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnSettingsClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked
import at.privatra.sdk.ui.injection.KoinComponent
import org.koin.core.inject

/**
 * The bar above the cards: the card's name and its scan, warning and settings buttons, which post
 * the matching card view events.
 */
class CardHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), KoinComponent {

    private val notificationRepository: NotificationRepository by inject()

    private val name = TextView(context)
    private val scanButton = Button(context).apply { setText(R.string.bcui_cardheader_scan) }
    private val warningButton = Button(context).apply { setText(R.string.bcui_cardheader_warning) }
    private val settingsButton = Button(context).apply { setText(R.string.bcui_settings_title) }

    /**
     * Setting null clears the name. Null matches neither HIDDEN nor DISABLED, so all three buttons
     * show enabled.
     */
    var viewModel: CardHeaderViewModel? = null
        set(value) {
            field = value
            name.text = value?.cardName
            scanButton.show(value?.scanButton)
            warningButton.show(value?.warningButton)
            settingsButton.show(value?.settingsButton)
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // A width of 0 with weight 1 lets the name fill whatever width the buttons leave.
        addView(name, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(scanButton)
        addView(warningButton)
        addView(settingsButton)
        scanButton.setOnClickListener { notificationRepository.post(BCUiCardViewEventOnScanClicked) }
        // The warning event is constructed anew on each click, while the scan and settings events
        // are posted without a constructor call.
        warningButton.setOnClickListener { notificationRepository.post(BCUiCardViewEventOnWarningClicked()) }
        settingsButton.setOnClickListener { notificationRepository.post(BCUiCardViewEventOnSettingsClicked) }
    }

    private fun View.show(state: CardHeaderModel.IconState?) {
        // HIDDEN takes the button out of the layout, so the name widens. Only DISABLED turns a
        // button off, and a hidden button stays enabled.
        visibility = if (state == CardHeaderModel.IconState.HIDDEN) View.GONE else View.VISIBLE
        isEnabled = state != CardHeaderModel.IconState.DISABLED
    }
}
