/*
 * Receives the email typed into the lend dialog when its OK button is pressed.
 */
package dk.oblarel.venue.mvp.views.dialogs

interface LendSeasonCardClicklistener {
    fun confirmLend(email: String)
}
