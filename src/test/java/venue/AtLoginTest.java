package venue;

import org.junit.After;
import org.junit.Before;

import venueapi.VenueServer;

/** A test that starts as after a reboot, with the venue API replacement up, on the first club's login screen. */
public abstract class AtLoginTest {

    protected VenueServer server;
    protected App app;

    @Before
    public void startAtLogin() throws Exception {
        App.newProcess();
        // Each test starts its own server on VenueServer.PORT, and the @After stop runs even when
        // the test fails.
        server = new VenueServer(VenueServer.PORT);
        app = App.launch().toLogin("Harbour City FC");
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
