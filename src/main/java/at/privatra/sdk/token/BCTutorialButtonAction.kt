/*
 * Lists the actions a tutorial page button can trigger.
 */
package at.privatra.sdk.token

enum class BCTutorialButtonAction {
    EXTERNAL_BROWSER, INTERNAL_BROWSER, SKIP, CONTINUE, ONBOARDING, RESTART
}
