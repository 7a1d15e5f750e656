/*
 * Holds the display values of one tutorial page, copied from a BCTutorialPage by init and read by
 * the page fragment when it builds its view.
 */
package at.privatra.sdk.ui.features.tutorial.page

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import at.privatra.sdk.token.BCTutorialPage
import at.privatra.sdk.token.BCTutorialPageButton

internal class TutorialPageViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    var imageUrl: String? = null
        private set

    var title: String? = null
        private set

    var message: String? = null
        private set

    var textColor: Int? = null
        private set

    var titleColor: Int? = null
        private set

    var primaryButton: BCTutorialPageButton? = null
        private set

    var secondaryButton: BCTutorialPageButton? = null
        private set

    /**
     * Every value stays null until init runs. Fields the page leaves null stay null, and the
     * fragment then skips them or keeps its defaults. The page's fontColor becomes textColor.
     */
    fun init(page: BCTutorialPage) {
        imageUrl = page.imageUrl
        title = page.title
        titleColor = page.titleColor
        message = page.message
        textColor = page.fontColor
        primaryButton = page.primaryButton
        secondaryButton = page.secondaryButton
    }
}
