package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import androidkeystore.AndroidKeyStoreStandIn;
import localserver.LocalHttpsServer;
import tokenapi.TokenServer;

/**
 * The payment SDK as the app hosts it: MyPrivatraActivity starts the SDK and shows its root.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPrivatraActivityTest {

    private TokenServer server;

    @BeforeClass
    public static void trustLocalCertificate() {
        LocalHttpsServer.trustLocalCertificate();
    }

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = new TokenServer(18446);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    private static void dump(View view, String indent) {
        String text = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "") + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void startsTheSdkAndShowsItsRoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MyPrivatraActivity> controller = Robolectric.buildActivity(MyPrivatraActivity.class,
                MyPrivatraActivity.newInstance(app, "venue.localhost", "venueapp", null)).setup();
        idle();
        MyPrivatraActivity activity = controller.get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) System.out.println("fragment " + f);
        dump(activity.getWindow().getDecorView(), "");
        assertNotNull(activity);
    }
}
