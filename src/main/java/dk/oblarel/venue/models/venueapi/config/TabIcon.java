/*
 * Icon names that a tab's icon string must match exactly; TabConfiguration maps each one to a
 * drawable.
 */
package dk.oblarel.venue.models.venueapi.config;

public enum  TabIcon {
    ic_line_up,
    ic_tab_events,
    ic_tab_home,
    ic_tab_plus,
    ic_tab_sellables,
    ic_beer,
    ic_tab_voucher,
    ic_tab_wallet,
    ic_tab_webview,
    ic_tab_news,
    ic_tab_play,
    ic_tab_shirt
}
