/*
 * Each test starts logged in on the main screen and then works through a wallet flow, checking
 * both what the app shows and the server's JSON for the customer. dialog() remembers the dialog it
 * last returned, so successive calls wait for a different dialog instead of returning the same one
 * again. main is reassigned whenever a flow returns to the main screen. Some cases change the
 * server mid-flow, by withdrawing a voucher or redeeming from outside the app, to check how the
 * app reports a refusal. The server's product JSON is read through arrays named products, vouchers
 * and seasons.
 */
package dk.oblarel.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;

import dk.oblarel.venue.mvp.views.activities.GameProductActivity;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.activities.RedeemProductFlowActivity;
import dk.oblarel.venue.mvp.views.activities.RedeemProductMultiActivity;
import dk.oblarel.venue.mvp.views.activities.RedeemVoucherActivity;
import dk.oblarel.venue.mvp.views.activities.VoucherClaimActivity;
import venue.App;
import venue.AtLoginTest;
import venueapi.VenueServer;

/** What the wallet holds: products and vouchers redeemed, a voucher claimed, a season card lent, a ticket's game in the calendar. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AtLoginTest {

    /**
     * The customer id under which the server keeps the logged-in customer's products.
     */
    private static final int ANNA = 101;

    /**
     * Reassigned each time a flow returns, because await hands back the MainActivity then shown.
     */
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        app.logIn("anna@example.com", "secret1");
        main = app.await(MainActivity.class);
    }

    private void tab(int position) {
        ((ViewGroup) main.findViewById(R.id.bottomButtonBar)).getChildAt(position).performClick();
    }

    /** The dialog that dialog() returned last. */
    private Dialog used;

    /**
     * Runs the app until a dialog other than the one used last is shown, and returns it; a tap
     * may have shown it already.
     */
    private Dialog dialog() throws InterruptedException {
        // Compared by identity: on the first call used is null, so any showing dialog counts;
        // afterwards, one still on screen from before is skipped.
        app.until(() -> ShadowDialog.getLatestDialog() != used && ShadowDialog.getLatestDialog().isShowing());
        used = ShadowDialog.getLatestDialog();
        return used;
    }

    @Test
    public void redeemingOneOfTwoProductsLeavesOneOnTheServerAndInTheWallet() throws Exception {
        tab(2);
        // inWallet returns the row's view, and the tap opens the redeem flow for it.
        App.click(app.inWallet(main, "2 X COLA"));
        RedeemProductFlowActivity redeem = app.await(RedeemProductFlowActivity.class);
        app.click("Pick up");
        // The slide across the swipe view confirms the pick-up, and the OK of the dialog that
        // follows closes it.
        app.slide(redeem.getWindow().getDecorView().findViewById(R.id.redeemSwipeView));
        dialog().findViewById(R.id.okButton).performClick();
        main = app.await(MainActivity.class);
        app.inWallet(main, "1 X COLA");
        // The server's quantity drops from 2 to 1.
        assertEquals(1, server.products(ANNA).getAsJsonArray("products").get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    /** The club's voucher, from the vouchers tab, on its claim screen. */
    private void openTheFreeCoffee() throws InterruptedException {
        tab(4);
        app.click("FREE COFFEE");
        // The claim screen is awaited before its text is checked.
        app.await(VoucherClaimActivity.class);
        // the voucher's teaser shows once its details have arrived
        app.text("ONE COFFEE AT THE KIOSK");
    }

    @Test
    public void aClaimedVoucherIsInTheWalletAndRedeemingItUsesItUp() throws Exception {
        openTheFreeCoffee();
        app.click("Take voucher");
        main = app.await(MainActivity.class);
        JsonObject claimed = server.products(ANNA).getAsJsonArray("vouchers").get(0).getAsJsonObject();
        // The claimed voucher is the one with id 31.
        assertEquals(31, claimed.get("id").getAsInt());

        // the wallet tab, tapped again to reload it
        tab(2);
        tab(2);
        View voucher = app.inWallet(main, "FREE COFFEE");
        // the row's flag counts the days left to the voucher's expiry
        long daysLeft = (Instant.parse("2030-06-30T21:59:59Z").toEpochMilli() - System.currentTimeMillis()) / 86_400_000;
        // The flag sits two parents above the text view that inWallet found.
        TextView flag = ((View) voucher.getParent().getParent()).findViewById(R.id.flagTextCountdown);
        assertEquals(daysLeft + " dage", flag.getText().toString());
        App.click(voucher);
        RedeemVoucherActivity redeem = app.await(RedeemVoucherActivity.class);
        app.slide(redeem.findViewById(R.id.redeemSwipeView));
        dialog().findViewById(R.id.okButton).performClick();
        main = app.await(MainActivity.class);
        // Redeeming empties the vouchers array on the server.
        assertEquals(0, server.products(ANNA).getAsJsonArray("vouchers").size());
    }

    @Test
    public void aVoucherThatTheClubNoLongerOffersShowsTheVoucherError() throws Exception {
        openTheFreeCoffee();
        // The voucher is withdrawn after its claim screen has loaded, so only the claim itself
        // meets the refusal.
        server.withdrawVoucher(31);
        app.click("Take voucher");
        // texts collects the texts shown in the dialog's view tree.
        assertTrue(App.texts(dialog().getWindow().getDecorView()).contains("Voucher error"));
    }

    @Test
    public void aSeasonCardLentToAnEmailAddressIsTakenBack() throws Exception {
        tab(2);
        app.click("1 X season card");
        // The toolbar menu button opens the lend dialog.
        app.await(GameProductActivity.class).findViewById(R.id.toolbarMenu).performClick();
        Dialog lend = dialog();
        ((EditText) lend.findViewById(R.id.dialog_lendseasoncard_input_edittext)).setText("bo@example.com");
        App.click(lend.getWindow().getDecorView(), "OK");
        app.await(MainActivity.class);
        app.text("The card was lent.");
        JsonObject card = server.products(ANNA).getAsJsonArray("seasons").get(0).getAsJsonObject()
                .getAsJsonArray("seasoncards").get(0).getAsJsonObject();
        // The lent card lists the address in the first entry of its viewableBy array.
        assertEquals("bo@example.com", card.getAsJsonArray("viewableBy").get(0).getAsJsonObject().get("email").getAsString());

        tab(2);
        // The same card is now listed in the wallet as borrowed.
        app.click("1 X borrowed season card");
        app.await(GameProductActivity.class).findViewById(R.id.toolbarMenu).performClick();
        App.click(dialog().getWindow().getDecorView(), "Take back");
        app.await(MainActivity.class);
        app.text("The card was taken back.");
        card = server.products(ANNA).getAsJsonArray("seasons").get(0).getAsJsonObject()
                .getAsJsonArray("seasoncards").get(0).getAsJsonObject();
        // Taking the card back removes viewableBy altogether.
        assertFalse(card.has("viewableBy"));
    }

    @Test
    public void aTurnedSeasonCardScreenKeepsItsCardAndItsLendDialog() throws Exception {
        tab(2);
        app.click("1 X season card");
        app.await(GameProductActivity.class).findViewById(R.id.toolbarMenu).performClick();
        app.text("S-62");
        // This records the lend dialog as used, so the call after recreation waits for a different
        // dialog instance.
        dialog();
        app.recreate();
        app.text("S-62");
        assertTrue(dialog().findViewById(R.id.dialog_lendseasoncard_input_edittext).isShown());
    }

    /** On the wallet bar's redeem screen: one more of each product (Cola, Hot dog). */
    private RedeemProductMultiActivity chooseOneOfEach() throws InterruptedException {
        tab(2);
        app.click("Redeem several products");
        RedeemProductMultiActivity redeem = app.await(RedeemProductMultiActivity.class);
        app.text("Hot dog");
        RecyclerView rows = redeem.findViewById(R.id.redeemRecyclerView);
        // Rows 0 and 1 are the two products; each gets one "+".
        App.click(rows.getChildAt(0), "+");
        App.click(rows.getChildAt(1), "+");
        return redeem;
    }

    /** One more of each product, then the pick-up slide. */
    private RedeemProductMultiActivity redeemOneOfEach() throws InterruptedException {
        RedeemProductMultiActivity redeem = chooseOneOfEach();
        app.click("Pick up");
        return redeem;
    }

    @Test
    public void redeemingSeveralProductsAtOnceTakesEachFromTheServer() throws Exception {
        RedeemProductMultiActivity redeem = chooseOneOfEach();
        // a screen with room for one row: the cola's row goes as the list scrolls to the hot dog
        RecyclerView rows = redeem.findViewById(R.id.redeemRecyclerView);
        LinearLayout.LayoutParams oneRow = (LinearLayout.LayoutParams) rows.getLayoutParams();
        // Weight 0 and the height of one row leave room for a single row, and the step lays it
        // out.
        oneRow.weight = 0;
        oneRow.height = rows.getChildAt(0).getHeight();
        rows.setLayoutParams(oneRow);
        app.step();
        rows.scrollToPosition(1);
        // Row 0's view holder is gone once it has scrolled out, so the chosen quantity must
        // survive without its row.
        assertTrue(app.until(() -> rows.findViewHolderForAdapterPosition(0) == null));
        app.click("Pick up");
        app.slide(redeem.getWindow().getDecorView().findViewById(R.id.redeemSwipeView));
        dialog().findViewById(R.id.okButton).performClick();
        main = app.await(MainActivity.class);
        JsonObject products = server.products(ANNA);
        // The hot dog is used up and one cola remains.
        assertEquals(1, products.getAsJsonArray("products").size());
        assertEquals(1, products.getAsJsonArray("products").get(0).getAsJsonObject().get("quantity").getAsInt());
        app.inWallet(main, "1 X COLA");
    }

    @Test
    public void aMultiRedeemThatTheServerRefusesIsReportedAndChangesNothing() throws Exception {
        RedeemProductMultiActivity redeem = redeemOneOfEach();
        // meanwhile the hot dog is redeemed on another phone of the customer
        HttpURLConnection other = (HttpURLConnection) new URL("http://localhost:" + VenueServer.PORT + "/api/admittance/kiosk/redeem").openConnection();
        other.setRequestMethod("POST");
        other.setRequestProperty("Authorization", "Bearer " + server.issueToken(ANNA, Duration.ofMinutes(1)));
        other.setDoOutput(true);
        try (OutputStream body = other.getOutputStream()) {
            body.write("{\"products\":[{\"id\":72,\"quantity\":1}]}".getBytes(StandardCharsets.UTF_8));
        }
        // A 200 response confirms the other redeem went through before the app's slide.
        assertEquals(200, other.getResponseCode());

        app.slide(redeem.getWindow().getDecorView().findViewById(R.id.redeemSwipeView));
        dialog().findViewById(R.id.okButton).performClick();
        app.await(MainActivity.class);
        // The refused redeem closes its screen.
        assertTrue(redeem.isFinishing());
        // The first product keeps its quantity of 2, so the refused request changed nothing.
        assertEquals(2, server.products(ANNA).getAsJsonArray("products").get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void aTicketsGameGoesIntoTheCalendarAtItsStart() throws Exception {
        tab(2);
        App.click(app.inWallet(main, "1 X Ticket, HARBOUR CITY FC - RIVERSIDE UNITED"));
        GameProductActivity ticket = app.await(GameProductActivity.class);
        ticket.findViewById(R.id.toolbarMenu).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        Intent calendar = shadowOf(ticket).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        // The insert intent's begin time is the game's start in epoch milliseconds.
        assertEquals(Instant.parse("2030-03-16T14:00:00Z").toEpochMilli(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }
}
