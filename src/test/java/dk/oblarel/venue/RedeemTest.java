package dk.oblarel.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.oblarel.venue.mvp.views.activities.GameProductActivity;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.activities.RedeemProductFlowActivity;
import dk.oblarel.venue.mvp.views.activities.RedeemVoucherActivity;
import dk.oblarel.venue.mvp.views.activities.VoucherClaimActivity;
import dk.oblarel.venue.mvp.views.fragments.tabs.wallet.WalletFragment;
import venue.App;
import venue.AtLoginTest;

/** Redeeming what the customer holds, claiming a voucher and lending a season card, from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest extends AtLoginTest {

    private static final int ANNA = 101;

    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        app.logIn("anna@example.com", "secret1");
        main = app.await(MainActivity.class);
    }

    private void tab(int position) {
        ((ViewGroup) main.findViewById(R.id.bottomButtonBar)).getChildAt(position).performClick();
    }

    /** The wallet tab's list, where the texts of other tabs are not, at its end, once it shows this text. */
    private View wallet(String text) throws InterruptedException {
        View wallet = main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof WalletFragment).findFirst().get().requireView();
        RecyclerView rows = wallet.findViewById(R.id.list);
        for (int i = 0; i < 1500 && !App.texts(wallet).contains(text); i++) {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            app.step();
        }
        return wallet;
    }

    /** Slides the slide-to-confirm view from its start to its end, as a finger does. */
    private void slide(View slider) throws InterruptedException {
        app.step();
        long start = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_MOVE, slider.getWidth() - 1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(start, start + 150, MotionEvent.ACTION_UP, slider.getWidth() - 1, y, 0));
    }

    /** Runs the app until a dialog is shown, and returns it. */
    private Dialog dialog() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 1500 && (ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing()); i++) {
            app.step();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void redeemingOneOfTwoProductsLeavesOneOnTheServerAndInTheWallet() throws Exception {
        tab(2);
        app.click("2 X COLA");
        RedeemProductFlowActivity redeem = app.await(RedeemProductFlowActivity.class);
        app.click("Pick up");
        slide(redeem.getWindow().getDecorView().findViewById(R.id.redeemSwipeView));
        dialog().findViewById(R.id.okButton).performClick();
        main = app.await(MainActivity.class);
        app.text("1 X COLA");
        assertEquals(1, server.products(ANNA).getAsJsonArray("products").get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void aClaimedVoucherIsInTheWalletAndRedeemingItUsesItUp() throws Exception {
        tab(4);
        app.click("FREE COFFEE");
        app.await(VoucherClaimActivity.class);
        app.click("Take voucher");
        main = app.await(MainActivity.class);
        JsonObject claimed = server.products(ANNA).getAsJsonArray("vouchers").get(0).getAsJsonObject();
        assertEquals(31, claimed.get("id").getAsInt());

        // the wallet tab, tapped again to reload it
        tab(2);
        tab(2);
        App.click(wallet("FREE COFFEE"), "FREE COFFEE");
        RedeemVoucherActivity redeem = app.await(RedeemVoucherActivity.class);
        slide(redeem.findViewById(R.id.redeemSwipeView));
        dialog().findViewById(R.id.okButton).performClick();
        main = app.await(MainActivity.class);
        assertEquals(0, server.products(ANNA).getAsJsonArray("vouchers").size());
    }

    @Test
    public void aSeasonCardLentToAnEmailAddressIsTakenBack() throws Exception {
        tab(2);
        app.click("1 X season card");
        app.await(GameProductActivity.class).findViewById(R.id.toolbarMenu).performClick();
        Dialog lend = dialog();
        ((EditText) lend.findViewById(R.id.dialog_lendseasoncard_input_edittext)).setText("bo@example.com");
        App.click(lend.getWindow().getDecorView(), "OK");
        app.await(MainActivity.class);
        app.text("The card was lent.");
        JsonObject card = server.products(ANNA).getAsJsonArray("seasons").get(0).getAsJsonObject()
                .getAsJsonArray("seasoncards").get(0).getAsJsonObject();
        assertEquals("bo@example.com", card.getAsJsonArray("viewableBy").get(0).getAsJsonObject().get("email").getAsString());

        tab(2);
        app.click("1 X borrowed season card");
        app.await(GameProductActivity.class).findViewById(R.id.toolbarMenu).performClick();
        App.click(dialog().getWindow().getDecorView(), "Take back");
        app.await(MainActivity.class);
        app.text("The card was taken back.");
        card = server.products(ANNA).getAsJsonArray("seasons").get(0).getAsJsonObject()
                .getAsJsonArray("seasoncards").get(0).getAsJsonObject();
        assertFalse(card.has("viewableBy"));
    }
}
