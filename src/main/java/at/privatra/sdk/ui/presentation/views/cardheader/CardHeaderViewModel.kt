package at.privatra.sdk.ui.presentation.views.cardheader

import at.privatra.sdk.ui.business.models.CardHeaderModel

/**
 * What the card header shows: the current card's name and the state of its scan, warning and
 * settings buttons. Without a model the header shows no name and all buttons enabled.
 */
class CardHeaderViewModel(model: CardHeaderModel?) {
    /**
     * Null when there is no model.
     */
    val cardName: String? = model?.cardName
    /**
     * Falls back to ENABLED both when there is no model and when the model leaves this state null.
     * The same rule applies to the two buttons below.
     */
    val scanButton: CardHeaderModel.IconState = model?.showScanButton ?: CardHeaderModel.IconState.ENABLED
    val warningButton: CardHeaderModel.IconState = model?.showWarningButton ?: CardHeaderModel.IconState.ENABLED
    val settingsButton: CardHeaderModel.IconState = model?.showSettingsButton ?: CardHeaderModel.IconState.ENABLED
}
