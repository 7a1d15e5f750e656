package venue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import androidkeystore.AndroidKeyStoreStandIn;
import dk.oblarel.venue.mvp.clubselector.ClubSelectorActivity;
import dk.oblarel.venue.mvp.views.activities.LoginActivity;
import localserver.LocalHttpsServer;
import tokenapi.TokenServer;
import venueapi.VenueServer;

/**
 * The README's start command: the app on Robolectric, its host here, with the venue API
 * replacement and the payment SDK's token service stand-in up. It launches the app from the manifest's launcher activity, follows each
 * activity that the shown one starts, and for each screen prints its texts and writes a PNG
 * screenshot into target/screens. Not a test: Surefire runs it only when named (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        VenueServer server = new VenueServer(VenueServer.PORT);
        // the payment SDK's token service, which the web tab's kiosk page reaches through its deep link
        LocalHttpsServer.trustLocalCertificate();
        AndroidKeyStoreStandIn.install();
        TokenServer tokens = new TokenServer(18446);
        // Stops both servers even when the app or a screenshot throws.
        try {
            App app = App.launch();
            int screen = 0;
            int quiet = 0;
            String login = System.getProperty("login");
            String taps = System.getProperty("taps", "");
            // quiet counts idle steps since the last new screen, login or tap, and 600 of them end
            // the run.
            while (quiet < 600) {
                Activity shown = app.current();
                // Captures a screen once it has started another activity, before app.step() runs.
                if (shadowOf(shown).peekNextStartedActivity() != null) {
                    show(++screen, shown);
                    quiet = 0;
                }
                if (!app.step()) {
                    quiet++;
                }
                // Acts at 300 idle steps and restarts the count, and taps wait until the login is
                // done.
                if (login != null && quiet == 300) {
                    // -Dlogin=club/email/password: chooses the club and logs in as a user would
                    String[] parts = login.split("/");
                    quiet = 0;
                    if (app.current() instanceof ClubSelectorActivity) {
                        show(++screen, app.current());
                        // The club is clicked on one pass and the login made on a later one.
                        app.click(parts[0]);
                    } else if (app.current() instanceof LoginActivity) {
                        show(++screen, app.current());
                        // Fewer than three parts throws here, and a slash in the password cuts it
                        // short.
                        app.logIn(parts[1], parts[2]);
                        login = null;
                    }
                } else if (login == null && !taps.isEmpty() && quiet == 300) {
                    // -Dtaps=a|b|c: then taps each of these in turn, as App.tap names them
                    show(++screen, app.current());
                    app.tap(taps.split("\\|")[0]);
                    // a|b|c taps a and leaves b|c, and the last name leaves taps empty.
                    taps = taps.contains("|") ? taps.substring(taps.indexOf('|') + 1) : "";
                    quiet = 0;
                }
            }
            show(++screen, app.current());
        } finally {
            tokens.stop();
            server.stop();
        }
    }

    private static void show(int number, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("SCREEN " + number + " " + name + ": " + App.texts(activity));
        View view = activity.getWindow().getDecorView();
        // A view that is not laid out has no size to draw, so only its texts are printed.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The number keeps the files in order and apart when an activity shows twice.
        File file = new File("target/screens/" + number + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot " + file);
    }
}
