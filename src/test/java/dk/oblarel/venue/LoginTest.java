/*
 * Drives the login screen through the app helper inherited from AtLoginTest: a good login, a
 * refused one, going on as a guest, and a new profile. The checks look at the activity the app
 * lands on, its intent extras and the token that TokenHandler keeps. The last test also clears the
 * token and starts a new process, so its second login depends only on what the venue server kept
 * of the new profile.
 */
package dk.oblarel.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.oblarel.venue.handlers.TokenHandler;
import dk.oblarel.venue.models.datamodels.User;
import dk.oblarel.venue.mvp.clubselector.ClubSelectorActivity;
import dk.oblarel.venue.mvp.views.activities.CreateProfileActivity;
import dk.oblarel.venue.mvp.views.activities.LoginActivity;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import venue.AtLoginTest;
import venue.App;

/** Login with email and password, and a new profile, against the venue API replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AtLoginTest {

    @Test
    public void goodCredentialsOpenTheDashboardWithTheUser() throws Exception {
        app.logIn("anna@example.com", "secret1");
        MainActivity main = app.await(MainActivity.class);
        Intent intent = main.getIntent();
        assertEquals("EMAIL", intent.getStringExtra("LOGIN_TYPE"));
        assertEquals("anna@example.com", ((User) intent.getParcelableExtra("USER")).getEmail());
        // 101 is the customer id under which the venue server knows this account, so this checks
        // the stored token and not only the screen change.
        assertEquals(101, TokenHandler.Companion.instance(RuntimeEnvironment.getApplication()).getJwtToken().getCustomerId());
    }

    @Test
    public void wrongPasswordStaysOnLoginAndSaysSo() throws Exception {
        app.logIn("anna@example.com", "wrong");
        app.text("The email or the password is wrong.");
        // Finding the message alone would not rule out a later navigation, so the current
        // activity's class is compared as well.
        assertEquals(LoginActivity.class, app.current().getClass());
    }

    @Test
    public void aGuestWithoutATokenIsLoggedOutToTheClubs() throws Exception {
        // With no token, going on as a guest ends on the club selector, and that list must still
        // show the served clubs.
        app.click("Continue as guest");
        app.await(ClubSelectorActivity.class);
        app.text("Harbour City FC");
    }

    /** A new profile logs in at once; after a restart without the login, its email and password log in again. */
    @Test
    public void newProfileLogsInAndLogsInAgainAfterARestart() throws Exception {
        app.click("Create a profile");
        CreateProfileActivity form = app.await(CreateProfileActivity.class);
        // The form's fields are rows of a recycler list that share the textEditString id, so they
        // are filled by position: row 0 gets the name, row 1 the email, row 2 the phone.
        RecyclerView rows = form.findViewById(R.id.recyclerAddresses);
        app.text("Send me the newsletter");
        String[] values = {"Bo Nielsen", "bo@example.com", "87654321"};
        for (int i = 0; i < values.length; i++) {
            ((TextView) ((ViewGroup) rows.getChildAt(i)).findViewById(R.id.textEditString)).setText(values[i]);
        }
        app.type(R.id.passwordEditTextView, "bo-secret");
        app.type(R.id.confirmPasswordEditTextView, "bo-secret");
        app.click("Create profile");
        MainActivity main = app.await(MainActivity.class);
        // a new customer holds nothing yet: the dashboard loads without an error
        for (int i = 0; i < 300; i++) {
            // There is nothing positive to wait on, so 300 steps of the app's loop give the
            // dashboard's loads time to finish before the error text is looked for.
            app.step();
        }
        assertFalse(App.texts(main).contains(main.getString(R.string.general_error_network)));

        // Clearing the token and starting a new process makes the next launch go through the club
        // choice to the login again.
        TokenHandler.Companion.instance(RuntimeEnvironment.getApplication()).setJwtToken(null);
        App.newProcess();
        app = App.launch().toLogin("Harbour City FC");
        app.logIn("bo@example.com", "bo-secret");
        app.await(MainActivity.class);
    }
}
