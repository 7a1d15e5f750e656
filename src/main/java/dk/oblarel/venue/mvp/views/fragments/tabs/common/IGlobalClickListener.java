package dk.oblarel.venue.mvp.views.fragments.tabs.common;

import dk.oblarel.venue.models.appmodels.Onclick;

/**
 * Global interface to allow navigation for different usages
 */
public interface IGlobalClickListener {
    /**
     * Item clicks from list cards; the tab lists route these to MainActivity's presenter.
     */
    void onClickItem(Onclick onclick);
}
