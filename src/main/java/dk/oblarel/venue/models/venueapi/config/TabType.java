/*
 * Lists the kinds of tab that a venue configuration can name, with one constant for each kind.
 */
package dk.oblarel.venue.models.venueapi.config;

public enum TabType {
    main,
    tickets,
    vouchers,
    sellables,
    wallet,
    webview,
    /**
     * Sellable categories list.
     */
    sellableCategories
}
