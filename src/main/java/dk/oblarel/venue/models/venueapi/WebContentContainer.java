/*
 * Bundles three WebContent pages (impressum, about-app and terms) that are set once in the
 * constructor; there are no setters, so the references stay fixed for the object's life.
 */
package dk.oblarel.venue.models.venueapi;

public class WebContentContainer {

    private WebContent impressum;
    private WebContent aboutApp;
    private WebContent terms;

    public WebContentContainer(WebContent impressum, WebContent aboutApp, WebContent terms) {
        this.impressum = impressum;
        this.aboutApp = aboutApp;
        this.terms = terms;
    }

    public WebContent getImpressum() {
        return impressum;
    }

    public WebContent getAboutApp() {
        return aboutApp;
    }

    public WebContent getTerms() {
        return terms;
    }
}
