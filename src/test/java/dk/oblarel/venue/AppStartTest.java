package dk.oblarel.venue;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import dk.oblarel.venue.handlers.TokenHandler;
import dk.oblarel.venue.models.venueapi.Token;
import dk.oblarel.venue.mvp.clubselector.ClubSelectorActivity;
import dk.oblarel.venue.mvp.views.activities.LoginActivity;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.services.webcontent.WebContentService;
import venue.App;
import venueapi.VenueServer;

/**
 * The app's start: from a fresh install to the club selector and a chosen club, and with a stored
 * login to the dashboard or, when the venue API refuses it, to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private VenueServer server;

    @Before
    public void startServer() throws Exception {
        // Each test starts as a new app process.
        App.newProcess();
        // A fixed port, as the app reaches the venue API at VenueServer.PORT.
        server = new VenueServer(VenueServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A fresh install: the served clubs to choose from; the chosen one's web content is kept, then the login. */
    @Test
    public void freshInstallChoosesAClubThenLogsIn() throws Exception {
        App app = App.launch();
        app.await(ClubSelectorActivity.class);
        app.text("Choose your club");
        app.text("Riverside United");
        // The chosen club is stored; the checks below read it and its web content back.
        app.click("Harbour City FC");

        app.await(LoginActivity.class);
        // Harbour City FC has venue id "1".
        assertEquals("1", ClubConfigurationService.Companion.getSelectedClub(RuntimeEnvironment.getApplication()).getVenueId());
        assertEquals("Terms", WebContentService.Companion.getWebContent(RuntimeEnvironment.getApplication()).getTerms().getTitle());
    }

    @Test
    public void validStoredLoginOpensTheDashboard() throws Exception {
        // A token valid for another day; the one below expired a day ago.
        chooseClubAndStoreToken(Duration.ofDays(1));
        App.launch().await(MainActivity.class);
    }

    @Test
    public void expiredStoredLoginOpensTheLogin() throws Exception {
        chooseClubAndStoreToken(Duration.ofDays(-1));
        App.launch().await(LoginActivity.class);
    }

    private void chooseClubAndStoreToken(Duration validity) throws Exception {
        App app = App.launch();
        app.await(ClubSelectorActivity.class);
        app.click("Riverside United");
        app.await(LoginActivity.class);
        // Built through Gson from JSON, as the app reads a token from the API.
        Token token = new Gson().fromJson("{\"token\":\"" + server.issueToken(101, validity) + "\",\"customerId\":101}", Token.class);
        TokenHandler.Companion.instance(RuntimeEnvironment.getApplication()).setJwtToken(token);
        // The next launch then starts from the stored club and token alone.
        App.newProcess();
    }
}
