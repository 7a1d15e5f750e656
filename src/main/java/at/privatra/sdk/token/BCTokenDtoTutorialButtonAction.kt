/*
 * Maps tutorial button action strings to enum constants, matching them without regard to case.
 */
package at.privatra.sdk.token

enum class BCTokenDtoTutorialButtonAction(val value: String) {
    EXTERNAL_BROWSER("externalBrowser"),
    INTERNAL_BROWSER("internalBrowser"),
    SKIP("skip"),
    CONTINUE("continue"),
    ONBOARDING("onboarding"),
    RESTART("restart");

    companion object {
        fun byValue(value: String?) = value?.let {
            // A non-null string that matches no constant makes first throw NoSuchElementException,
            // while a null input returns null.
            values().first { it.value.equals(value, ignoreCase = true) }
        }
    }
}
