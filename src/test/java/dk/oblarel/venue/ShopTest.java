package dk.oblarel.venue;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.oblarel.venue.mvp.views.activities.BasketActivity;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.activities.PaymentMethodActivity;
import dk.oblarel.venue.mvp.views.activities.ReceiptActivity;
import dk.oblarel.venue.mvp.views.activities.ShopProductActivity;
import dk.oblarel.venue.mvp.views.fragments.tabs.wallet.WalletFragment;
import venue.AtLoginTest;

/** Buying from the kiosk: products into the basket, paid with a saved card, then in the wallet. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AtLoginTest {

    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        app.logIn("anna@example.com", "secret1");
        main = app.await(MainActivity.class);
    }

    private void putInBasket(String product) throws InterruptedException {
        app.click(product);
        app.await(ShopProductActivity.class);
        app.click("Put in basket");
        app.await(MainActivity.class);
    }

    @Test
    public void twoProductsPaidWithASavedCardEndOnTheReceiptAndInTheWallet() throws Exception {
        ((ViewGroup) main.findViewById(R.id.bottomButtonBar)).getChildAt(3).performClick();
        app.click("DRINKS");
        putInBasket("COLA");
        putInBasket("COFFEE");
        main.findViewById(R.id.toolbarBasket).performClick();
        app.await(BasketActivity.class);
        app.click("To payment");
        app.await(PaymentMethodActivity.class);
        app.click("Visa");
        app.click("Pay");
        app.await(ReceiptActivity.class);
        app.text("DKK45.00");
        assertEquals("paid", server.orderState(1));
        app.click("Done");
        MainActivity refreshed = app.await(MainActivity.class);
        app.text("2 X COLA");
        // the wallet tab is shown; its new rows come last
        Fragment wallet = refreshed.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof WalletFragment).findFirst().get();
        RecyclerView rows = wallet.requireView().findViewById(R.id.list);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        app.text("1 X COFFEE");
    }
}
