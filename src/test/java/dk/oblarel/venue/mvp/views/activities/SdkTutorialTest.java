package dk.oblarel.venue.mvp.views.activities;

import static org.junit.Assert.assertNotNull;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.privatra.sdk.ui.R;
import sdkui.Screen;
import sdkui.SdkTest;

/**
 * The tutorial that the token service gives a new wallet: its pages are paged through with their
 * buttons, and the last one leads to the card.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkTutorialTest extends SdkTest {

    @Test
    public void tutorialPagesLeadToTheCard() throws Exception {
        Screen screen = new Screen(start().get());
        screen.text("Welcome");
        screen.chooseFirstPin("1234");

        screen.text("Your card on your phone");
        TabLayout dots = screen.view(R.id.tabLayout);
        assertNotNull(dots.getTabAt(0).getIcon());
        screen.clickButton("Next");
        screen.text("Pay at the till");
        screen.clickButton("Done");
        awaitBarcode(screen);
    }
}
