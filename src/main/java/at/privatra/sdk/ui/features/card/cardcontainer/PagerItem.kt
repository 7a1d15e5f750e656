/*
 * Pairs a pager page's stable numeric id with the string value it displays.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

data class PagerItem(val id: Int, val value: String)
