package at.privatra.sdk.ui.business.models

/**
 * The users language. Needs to be one of [BCUiLanguage.EN], [BCUiLanguage.DE] or [BCUiLanguage.IT].
 */
enum class BCUiLanguage {
    /**
     * English
     */
    EN,
    /**
     * German
     */
    DE,
    /**
     * Italian
     */
    IT
}
