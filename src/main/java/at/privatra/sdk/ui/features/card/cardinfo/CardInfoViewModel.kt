package at.privatra.sdk.ui.features.card.cardinfo

/**
 * ViewModel class to be bound to the [CardInfoView], representing data contained in that view
 *
 * @param message       Information to be shown to the user
 * @param buttonTitle   Title of user action button
 * @param buttonAction  Action to execute when user clicks on action button
 */
class CardInfoViewModel(
    val message: String,
    val buttonTitle: String,
    val buttonAction: (() -> Unit)? = null
)
