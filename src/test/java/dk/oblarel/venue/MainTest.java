/*
 * Drives the main screen after login, reading what it shows through the app helper and changing
 * the VenueServer on its fixed port where a case needs it. Tabs are tapped by their index in the
 * bottom bar, and the drawer by its toolbar button's content description. One test stops the
 * server and starts a new one on the same port before it ends; another removes the categories
 * before login so that the first load sees none. After a settings change, the server's copy of the
 * customer is checked, and logout must lead to the club selector.
 */
package dk.oblarel.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import dk.oblarel.venue.handlers.MessagesHandler;
import dk.oblarel.venue.mvp.clubselector.ClubSelectorActivity;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.activities.SettingsActivity;
import dk.oblarel.venue.mvp.views.fragments.tabs.sellable.SellableFragment;
import dk.oblarel.venue.mvp.views.fragments.tabs.sellablecategories.SellableCategoriesFragment;
import dk.oblarel.venue.widget.ImageViewWithIndicator;
import venue.AtLoginTest;
import venueapi.VenueServer;

/** Main after login: its tabs, the messages and the drawer, filled from the venue API replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AtLoginTest {

    private MainActivity logIn() throws InterruptedException {
        // await returns the MainActivity once it is shown.
        app.logIn("anna@example.com", "secret1");
        return app.await(MainActivity.class);
    }

    /** Taps the tab bar's button of this tab (the buttons show only icons). */
    private void tab(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.bottomButtonBar)).getChildAt(position).performClick();
    }

    /** Taps the toolbar's drawer button, which opens the drawer (unless it is open still). */
    private void openDrawer(MainActivity main) throws InterruptedException {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Returning early keeps a second call from tapping the button again while the drawer is
        // already open.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            return;
        }
        ArrayList<View> button = new ArrayList<>();
        // The button is matched by its content description; get(0) throws if no such view exists
        // in the toolbar.
        main.findViewById(R.id.toolbar).findViewsWithText(button, main.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        app.until(() -> {
            // the drawer slides in frame by frame, as the screen is drawn
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // until may return before the drawer is open, so the assert turns that case into a
        // failure.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void eachTabShowsWhatTheServerHoldsForTheCustomer() throws Exception {
        MainActivity main = logIn();
        app.text("HARBOUR CITY FC - RIVERSIDE UNITED");
        tab(main, 1);
        app.text("HARBOUR CITY FC - LAKESIDE ROVERS");
        tab(main, 2);
        app.inWallet(main, "2 X COLA");
        // Tab 4 is visited before tab 3; each tap only switches the page shown.
        tab(main, 4);
        app.text("SCARF DISCOUNT");
        tab(main, 3);
        app.click("DRINKS");
        app.text("COFFEE");
        tab(main, 5);
        ShadowWebView page = shadowOf((WebView) main.findViewById(R.id.webView));
        app.until(() -> page.getLastLoadedUrl() != null);
        // The page is loaded with a login token in its query, so only the start of the URL is
        // fixed.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("http://localhost:" + VenueServer.PORT + "/shop/pay?login_by_token="));
    }

    /** The list of this type on the dashboard no longer shows its loading panel. */
    private static void assertStoppedLoading(MainActivity main, Class<? extends Fragment> list) {
        // get() throws if no fragment of that class is attached.
        Fragment shown = main.getSupportFragmentManager().getFragments().stream().filter(list::isInstance).findFirst().get();
        assertEquals(View.GONE, shown.requireView().findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void aCategoryThatCannotLoadStopsLoadingAndSaysSo() throws Exception {
        MainActivity main = logIn();
        tab(main, 3);
        app.text("DRINKS");
        // Stopping the server after the categories have shown makes the next category request
        // fail.
        server.stop();
        app.click("DRINKS");
        String failure = main.getString(R.string.general_error_network);
        app.until(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        assertStoppedLoading(main, SellableFragment.class);
        // A new server on the same port leaves the field with a running server.
        server = new VenueServer(VenueServer.PORT);
    }

    @Test
    public void aKioskWithoutCategoriesSaysSoAndStopsLoading() throws Exception {
        // Removed before login so that the kiosk tab's first load gets no categories.
        server.removeCategories();
        MainActivity main = logIn();
        tab(main, 3);
        app.text(main.getString(R.string.label_no_sellable_elements));
        assertStoppedLoading(main, SellableCategoriesFragment.class);
    }

    @Test
    public void messagesPopupShowsTheServedMessagesAndTheBadgeCountsTheUnread() throws Exception {
        // the inbox keeps messages sent after the app's first start, keyed by their second
        Thread.sleep(1100);
        server.sendMessage(101, "Gates open at 13:30", "Come early for the derby: the gates open at 13:30.");
        Thread.sleep(1100);
        server.sendMessage(101, "Kiosk offer", "Two colas for the price of one until the kick-off.");
        MainActivity main = logIn();
        ImageViewWithIndicator messages = main.findViewById(R.id.toolbarMessages);
        app.until(() -> MessagesHandler.getInstance(main).getUnreadMessages() != 0);
        // Both messages count as unread and the badge indicator is shown.
        assertEquals(2, MessagesHandler.getInstance(main).getUnreadMessages());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.control_imageview_indicator_indicator).getVisibility());
        messages.performClick();
        app.text("Gates open at 13:30");
        app.text("Kiosk offer");
    }

    @Test
    public void settingsChangeReachesTheServerAndLogoutLeadsToTheClubs() throws Exception {
        MainActivity main = logIn();
        openDrawer(main);
        app.text("Anna Jensen");
        // the first opening of the settings shows the profile with the customer's values
        app.click("Settings");
        app.await(SettingsActivity.class);
        app.click("Profile");
        app.text("Anna Jensen");
        app.click("Phone");
        app.text("Save");
        app.type(R.id.valueEditTextView, "55501234");
        app.click("Save");
        // The saved value reaches the server's record of customer 101 as its phone field.
        app.until(() -> "55501234".equals(server.customerField(101, "phone")));
        assertEquals("55501234", server.customerField(101, "phone"));
        // Goes back at most three times, stepping the app 100 times after each, and stops once the
        // main screen is current.
        for (int level = 0; level < 3 && !(app.current() instanceof MainActivity); level++) {
            app.current().onBackPressed();
            for (int i = 0; i < 100; i++) {
                app.step();
            }
        }
        app.await(MainActivity.class);
        // The same main reference is used, on the assumption that the back steps returned to that
        // instance.
        openDrawer(main);
        app.click("Log out");
        app.await(ClubSelectorActivity.class);
    }

    @Test
    public void turnedSettingsShowTheirPageAgain() throws Exception {
        MainActivity main = logIn();
        openDrawer(main);
        app.click("Settings");
        app.await(SettingsActivity.class);
        app.text("Profile");
        // After recreation the settings page must show its Profile entry again.
        app.recreate();
        app.text("Profile");
    }
}
