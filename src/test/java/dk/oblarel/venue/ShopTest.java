/*
 * Drives the app's kiosk flow under Robolectric from a logged-in main screen. Helpers open the
 * drinks category from the bottom bar, add products through their product screens and check out to
 * the payment method screen. Each test then pays with a saved card, the one-time payment page, a
 * new card or MobilePay, and checks the screens, dialogs and toasts it reaches and the order
 * states the server reports. app and server come from AtLoginTest.
 */
package dk.oblarel.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.webkit.WebView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dk.oblarel.venue.handlers.BasketHandler;

import dk.oblarel.venue.mvp.views.activities.BasketActivity;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.activities.PaymentMethodActivity;
import dk.oblarel.venue.mvp.views.activities.ReceiptActivity;
import dk.oblarel.venue.mvp.views.activities.RedeemProductMultiActivity;
import dk.oblarel.venue.mvp.views.activities.ShopProductActivity;
import dk.oblarel.venue.mvp.views.activities.WebViewActivity;
import venue.App;
import venue.AtLoginTest;

/** Buying from the kiosk: the basket paid with a saved card, on the payment page or with MobilePay; a card added on the payment page. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends AtLoginTest {

    /**
     * Reassigned where a test goes on from the MainActivity reached after the receipt, because
     * toDrinks and checkOut click through this reference.
     */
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

    private void toPayment(String... products) throws InterruptedException {
        toDrinks();
        for (String product : products) {
            putInBasket(product);
        }
        checkOut();
    }

    private void toDrinks() throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.bottomButtonBar)).getChildAt(3).performClick();
        app.click("DRINKS");
    }

    private void checkOut() throws InterruptedException {
        // The basket is opened from the toolbar of the main screen rather than from the product
        // screen.
        main.findViewById(R.id.toolbarBasket).performClick();
        app.await(BasketActivity.class);
        app.click("To payment");
        app.await(PaymentMethodActivity.class);
    }

    @Test
    public void twoProductsPaidWithASavedCardEndOnTheReceiptAndInTheWallet() throws Exception {
        toDrinks();
        putInBasket("COLA");
        app.click("COFFEE");
        // two coffees: the product screen's total is the line's total, 2 x 20.00
        ((Spinner) app.await(ShopProductActivity.class).findViewById(R.id.productAmount)).setSelection(1);
        // Checks the product screen's total before the line goes into the basket.
        app.text("DKK40.00");
        app.click("Put in basket");
        app.await(MainActivity.class);
        checkOut();
        app.click("Visa");
        app.click("Pay");
        app.await(ReceiptActivity.class);
        // 65.00 is one COLA at 25.00, the amount shown alone in
        // aCancelledPaymentPageReportsTheFailureAndAPaidOneEndsOnTheReceipt, plus the two coffees
        // at 40.00.
        app.text("DKK65.00");
        assertEquals("paid", server.orderState(1));
        app.click("Done");
        app.inWallet(app.await(MainActivity.class), "2 X COFFEE");
    }

    @Test
    public void backFromACategoryReturnsToTheCategories() throws Exception {
        toDrinks();
        app.text("COLA");
        // Back from a category must stay in MainActivity and show the categories again, which the
        // FOOD click and isFinishing check.
        main.onBackPressed();
        app.click("FOOD");
        app.text("HOT DOG");
        assertFalse(main.isFinishing());
    }

    @Test
    public void aBoughtProductIsRedeemedWithAnotherAtOnce() throws Exception {
        toPayment("COFFEE");
        app.click("Visa");
        app.click("Pay");
        app.await(ReceiptActivity.class);
        app.click("Done");
        main = app.await(MainActivity.class);
        app.inWallet(main, "1 X COFFEE");
        app.click("Redeem several products");
        RedeemProductMultiActivity redeem = app.await(RedeemProductMultiActivity.class);
        // App.click given a parent view presses the "+" inside that product's row, so one Coffee
        // and one Cola are picked.
        App.click((View) app.text("Coffee").getParent(), "+");
        App.click((View) app.text("Cola").getParent(), "+");
        app.click("Pick up");
        app.slide(redeem.getWindow().getDecorView().findViewById(R.id.redeemSwipeView));
        // Polls until the list the server holds for 101 stops having 3 entries; after the
        // redemption 2 entries remain and the first has quantity 1.
        app.until(() -> server.products(101).getAsJsonArray("products").size() != 3);
        JsonArray held = server.products(101).getAsJsonArray("products");
        assertEquals(2, held.size());
        assertEquals(1, held.get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void aCancelledPaymentPageReportsTheFailureAndAPaidOneEndsOnTheReceipt() throws Exception {
        toPayment("COLA");
        app.click("One-time payment");
        app.click("Pay");
        WebView page = app.await(WebViewActivity.class).findViewById(R.id.webView);
        app.followLink(page, "Cancel");
        // Lets the app handle the cancelled page, so that the failure dialog exists before it is
        // read.
        app.step();
        Dialog failure = ShadowDialog.getLatestDialog();
        assertTrue(App.texts(failure.getWindow().getDecorView()).contains("The payment failed"));
        assertEquals("open", server.orderState(1));

        failure.findViewById(R.id.okButton).performClick();
        // A second Pay creates a new order, so order 1 stays open and only order 2 is paid.
        app.await(PaymentMethodActivity.class);
        app.click("Pay");
        page = app.await(WebViewActivity.class).findViewById(R.id.webView);
        app.followLink(page, "Pay");
        app.await(ReceiptActivity.class);
        app.text("DKK25.00");
        assertEquals("open", server.orderState(1));
        assertEquals("paid", server.orderState(2));
    }

    @Test
    public void aSavedCardThatTheServerRefusesShowsThePaymentError() throws Exception {
        toPayment("COLA");
        app.click("Visa");
        // The cards are removed after Visa is chosen but before Pay, so the app still offers the
        // card and the server refuses it.
        server.removePaymentCards(101);
        app.click("Pay");
        // until polls because the dialog appears only after the server's answer comes back.
        assertTrue(app.until(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown.isShowing() && App.texts(shown.getWindow().getDecorView()).contains("The payment failed");
        }));
        assertEquals("open", server.orderState(1));
    }

    @Test
    public void aCardAddedOnThePaymentPageIsListed() throws Exception {
        toPayment("COLA");
        app.click("New card");
        app.click("Pay");
        app.followLink(app.await(WebViewActivity.class).findViewById(R.id.webView), "Save card");
        app.await(PaymentMethodActivity.class);
        assertEquals("The card was added", ShadowToast.getTextOfLatestToast());
        // Going back to the basket and then forward again reloads the card list, which now shows
        // the masked number of the added card.
        app.current().onBackPressed();
        app.await(BasketActivity.class);
        app.click("To payment");
        app.await(PaymentMethodActivity.class);
        app.text("**** **** **** 1111");
    }

    @Test
    public void mobilePayWithoutItsAppOffersItAndLeavesTheBasketUnpaid() throws Exception {
        toPayment("COLA");
        app.click("MobilePay");
        app.click("Pay");
        // With no MobilePay app installed, the app's next started activity is a market link to
        // that app instead of a payment.
        Intent offered = shadowOf(app.current()).getNextStartedActivity();
        assertEquals("market://details?id=dk.danskebank.mobilepay", offered.getDataString());
        // The basket keeps its one product, so nothing was paid.
        assertEquals(1, BasketHandler.getInstance().getBasket().getProductList().size());
    }
}
