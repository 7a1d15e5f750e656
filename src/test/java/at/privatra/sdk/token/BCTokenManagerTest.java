/*
 * Exercises the token manager's wallet against a TokenServer on localhost, from setup through PIN
 * unlocks, cards, barcodes, payments and reset. setUp clears two process-wide singletons by
 * reflection so that each test gets a fresh manager, then starts the server and points the manager
 * at it. Every asynchronous answer lands in the one results list in arrival order: those from
 * collect() callbacks and those from the reset callback. awaitResult reads the entry at the size
 * the list had before the wait. Each test therefore issues a request and awaits it before the
 * next. await drives Robolectric's main looper in 10 ms steps for up to a minute, and teardown
 * locks the wallet, drains the looper and stops the server.
 */
package at.privatra.sdk.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidkeystore.AndroidKeyStoreStandIn;
import localserver.LocalHttpsServer;
import tokenapi.TokenServer;

/**
 * The wallet through BCTokenManager, against the token server stand-in on localhost.
 */
@RunWith(RobolectricTestRunner.class)
public class BCTokenManagerTest {

    /**
     * Four digits as UTF-8 bytes; the PIN change test moves to a six-digit PIN so that
     * getPinLength shows the change.
     */
    private static final byte[] PIN = "1234".getBytes(StandardCharsets.UTF_8);

    private Application app;
    private TokenServer server;
    private BCTokenManager manager;
    /**
     * Results and errors from collect() share this list with the reset callback's strings and
     * exceptions, so the order of arrival is what the assertions check.
     */
    private final List<Object> results = new ArrayList<>();

    @BeforeClass
    public static void trustLocalCertificate() {
        // Runs once before any test so that the client accepts the local server's certificate.
        LocalHttpsServer.trustLocalCertificate();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installed before the manager is created, so init runs with it already in place.
        AndroidKeyStoreStandIn.install();
        // the SDK keeps its manager and preferences for the process; each test starts anew
        for (Field field : new Field[]{BCTokenManager.Instance.class.getDeclaredField("instance"),
                TokenSharedPreferencesManager.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            // A static field takes null as its target object; clearing both makes the init below
            // build a new manager and new preferences.
            field.set(null, null);
        }
        // Port 0 is passed, and the manager is given whatever port getPort then reports.
        server = new TokenServer(0);
        // The reset callback records plain strings ("reset", "invalid keystore") or the exception
        // itself, and the reset tests compare against those strings.
        manager = BCTokenManager.Instance.init(app, BCTokenManager.Environment.STAGING, new BCTokenManager.BCTokenResetCallback() {
            @Override
            public void onReset() {
                results.add("reset");
            }

            @Override
            public void onError(BCTokenException exception) {
                results.add(exception);
            }

            @Override
            public void onResetInvalidKeystore() {
                results.add("invalid keystore");
            }
        }, null, "localhost:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        // The lock runs while the server is still up, and the looper is idled so that queued
        // main-thread work finishes before the server stops.
        manager.lock();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * T is inferred from the call site and only cast in the tests. Because an error goes into the
     * same list, an assertEquals(true, awaitResult()) that gets an exception fails and prints it.
     */
    private <T> BCTokenManager.BCTokenResultCallback<T> collect() {
        return new BCTokenManager.BCTokenResultCallback<T>() {
            @Override
            public void onResult(T result) {
                results.add(result);
            }

            @Override
            public void onError(BCTokenException error) {
                results.add(error);
            }
        };
    }

    /** Runs the main looper while the background tasks work, until the next result arrives. */
    private Object awaitResult() throws InterruptedException {
        // This is the index the next entry will take: with two entries already present, the method
        // waits for a third and returns results.get(2), even if more entries follow it.
        int expected = results.size();
        await(() -> results.size() > expected);
        return results.get(expected);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // the condition is asked once a round: it may act (announceOrder's announces)
        long end = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        // The condition is checked before any looper step, so one that already holds returns
        // without idling.
        boolean finished = done.getAsBoolean();
        while (!finished && System.nanoTime() < end) {
            // idleFor advances the looper's clock by 10 ms and runs what falls due; the real 5 ms
            // sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            finished = done.getAsBoolean();
        }
        // The message lists every result so far, so a timeout shows what did arrive.
        assertTrue("timed out; results: " + results, finished);
    }

    private void setUpWallet() throws Exception {
        manager.setupPin(PIN, "user-1", null, false, collect());
        // Success is reported as Boolean true.
        assertEquals(true, awaitResult());
        // the new wallet joins the websocket in the background, reading its store as it does; a
        // lock during that read can leave the store open (EncryptedPreferences' unlocked flag)
        await(server::hasJoinedDevice);
    }

    @Test
    public void walletWithPinUnlocksWithItAndRefusesAnother() throws Exception {
        setUpWallet();
        assertEquals(BCSdkState.SDK_REGISTERED, manager.getState());
        assertTrue(server.hasWallet());

        manager.lock();
        assertFalse(manager.isUnlocked());
        manager.unlockWithPin("9999".getBytes(StandardCharsets.UTF_8), false, collect());
        // A wrong PIN is answered false and counted as one failed unlock; the right one below
        // resets the count to 0.
        assertEquals(false, awaitResult());
        assertEquals(1, manager.getNumOfFailedUnlocks());

        manager.unlockWithPin(PIN, false, collect());
        assertEquals(true, awaitResult());
        assertTrue(manager.isUnlocked());
        assertEquals(0, manager.getNumOfFailedUnlocks());
    }

    @Test
    public void tooManyWrongPinsResetTheWallet() throws Exception {
        setUpWallet();
        manager.lock();
        byte[] wrongPin = "9999".getBytes(StandardCharsets.UTF_8);
        // Starting at 1 leaves one attempt: with a maximum of 3, attempts 1 and 2 are answered
        // false, and the call after the loop is the last one allowed.
        for (int attempt = 1; attempt < manager.getNumOfMaxUnlockAttempts(); attempt++) {
            manager.unlockWithPin(wrongPin, false, collect());
            assertEquals(false, awaitResult());
        }
        // The last wrong PIN yields two entries, so the snapshot taken here marks where both
        // begin.
        int before = results.size();
        manager.unlockWithPin(wrongPin, false, collect());

        await(() -> results.size() == before + 2);
        // The reset callback's "reset" comes first, then the locked exception that collect's
        // onError records, and the wallet is back to new.
        assertEquals("reset", results.get(before));
        assertTrue(results.get(before + 1) instanceof BCTokenSDKLockedException);
        assertEquals(BCSdkState.SDK_NEW, manager.getState());
    }

    @Test
    public void pinChangeNeedsTheOldPin() throws Exception {
        setUpWallet();
        // a loyalty message that the wallet keeps does not stop the change
        server.sendLoyaltyMessage("card-1", "A free coffee is waiting");
        // The wait ensures the message is held by the wallet before the change begins.
        await(() -> manager.getValidatedLoyaltyNotification() != null);
        byte[] newPin = "567890".getBytes(StandardCharsets.UTF_8);
        manager.changePin("9999".getBytes(StandardCharsets.UTF_8), newPin, false, collect());
        // The wrong old PIN is refused with false and leaves the PIN as it was.
        assertEquals(false, awaitResult());

        manager.changePin(PIN, newPin, false, collect());
        assertEquals(true, awaitResult());
        // Six is the length of the new PIN.
        assertEquals(6, manager.getPinLength());
        manager.lock();
        manager.unlockWithPin(newPin, false, collect());
        assertEquals(true, awaitResult());
    }

    @Test
    public void cardsAndABarcodeComeFromTheServer() throws Exception {
        setUpWallet();
        manager.getCards(collect());
        List<?> cards = (List<?>) awaitResult();
        assertEquals(2, cards.size());

        BCCard card = (BCCard) cards.get(0);
        // The first request returns no offline code at once and delivers the online barcode
        // through the callback; its 16-character long code ends with the short code.
        String offline = manager.requestBarcodeForCard(card.getReference(), collect());
        BCBarcode barcode = (BCBarcode) awaitResult();
        assertEquals(null, offline);
        assertEquals(16, barcode.getOnlineLongCode().length());
        assertTrue(barcode.getOnlineLongCode().endsWith(barcode.getShortCode()));

        // the offline barcodes the server issued with it serve the next request at once
        assertEquals(16, manager.requestBarcodeForCard(card.getReference(), collect()).length());
        // This consumes the second request's callback entry, so its background work finishes
        // before teardown.
        awaitResult();
    }

    @Test
    public void cardPortalLinkAndCardRemoval() throws Exception {
        setUpWallet();
        manager.getCards(collect());
        BCCard card = (BCCard) ((List<?>) awaitResult()).get(0);

        // The link is built from the server's host and port, the path for LIMITS and the card
        // reference as a query.
        manager.requestPortalUrlForCard(null, card.getReference(), BCPortalDeepLink.LIMITS, collect());
        assertEquals("https://localhost:" + server.getPort() + "/portal/limits?card=" + card.getReference(), awaitResult());

        manager.removeCard(card.getReference(), collect());
        assertEquals(true, awaitResult());
        manager.getCards(collect());
        assertEquals(1, ((List<?>) awaitResult()).size());
        // A removed card has no detail: the call returns null and reports a BCTokenException
        // through the callback.
        assertEquals(null, manager.getCardDetail(card.getReference(), collect()));
        assertTrue(awaitResult() instanceof BCTokenException);
    }

    @Test
    public void paymentAnnouncedOnTheWebsocketIsApproved() throws Exception {
        final List<Long> requests = new ArrayList<>();
        // The payment callback is set before the wallet exists, so it is already in place when the
        // device joins the websocket.
        manager.setPaymentCallback(new PaymentRequests(requests));
        setUpWallet();

        String orderId = announceOrder();
        await(() -> !requests.isEmpty());

        // The approval carries the state and a tip of 50, and the server records both for the
        // order.
        manager.approvePayment(requests.get(0), "approved", 50, collect());
        assertEquals(true, awaitResult());
        assertEquals("approved", server.orderState(orderId));
        assertEquals(50, server.orderTip(orderId));
    }

    @Test
    public void paymentsStillArriveAfterAPinUnlock() throws Exception {
        final List<Long> requests = new ArrayList<>();
        manager.setPaymentCallback(new PaymentRequests(requests));
        setUpWallet();
        announceOrder();
        await(() -> requests.size() == 1);

        // as the SDK's PIN view unlocks: a lock and at once the PIN, while the device is on the
        // websocket, whose server answers nothing until the unlock has run
        synchronized (server) {
            manager.lock();
            manager.unlockWithPin(PIN, false, collect());
            // The token store is read through the implementation class; the wait ends once the
            // unlock has set an unlock type, while this thread still holds the server's monitor.
            await(() -> ((TokenManagerImpl) manager).tokenStore.getUnlockType() != BCUnlockType.BCUnlockTypeUnknown);
        }
        // The unlock's result is awaited only after the monitor is released.
        assertEquals(true, awaitResult());
        announceOrder();
        // A second announcement must reach the same callback after the relock, raising the count
        // to 2.
        await(() -> requests.size() == 2);
    }

    @Test
    public void aSignatureForABarcodeTheWalletDidNotIssueIsRefused() throws Exception {
        setUpWallet();
        // The card number was never issued by this wallet.
        String transaction = server.askSignature("card-1", "0000111122223333", 250, "DKK", "Kiosk");
        await(() -> server.signatureAnswer(transaction) != null);
        assertEquals("error", server.signatureAnswer(transaction).get("result").getAsString());
        // The wallet answers the request with an error coded not_found.
        assertEquals("not_found", server.signatureAnswer(transaction).get("code").getAsString());
    }

    /** Announces an order for the first card once the device has joined the websocket; returns its id. */
    private String announceOrder() throws InterruptedException {
        // A one-element array carries the id out of the lambda, which may capture only effectively
        // final locals.
        String[] orderId = new String[1];
        await(() -> {
            try {
                orderId[0] = server.announceOrder("card-1", 250, "DKK", "Kiosk");
                return true;
            } catch (IllegalStateException notJoinedYet) {
                // Until the device has joined, the server throws IllegalStateException, and await
                // simply tries again on its next round.
                return false;
            }
        });
        return orderId[0];
    }

    @Test
    public void resetDeletesTheWallet() throws Exception {
        setUpWallet();
        manager.reset();
        // Reset reports through the reset callback, not through collect(), and removes the wallet
        // from the server.
        assertEquals("reset", awaitResult());
        assertFalse(server.hasWallet());
        assertEquals(BCSdkState.SDK_NEW, manager.getState());
    }

    /** Records the message ids of the payments the websocket asks to confirm. */
    private static class PaymentRequests implements BCTokenManager.BCTokenPaymentCallback {
        private final List<Long> requests;

        PaymentRequests(List<Long> requests) {
            this.requests = requests;
        }

        @Override
        public void onRequestPaymentConfirmation(String reference, long messageId, boolean secure, int numOfCoins, String currency,
                                                 String title, String type, boolean dynamical, int[] values, BCTransactionType transactionType) {
            // Only payment confirmation requests are recorded; every other callback is ignored.
            requests.add(messageId);
        }

        @Override
        public void onPaymentDidSucceed(String message, int id, String title, String body, String type) {
        }

        @Override
        public void onPaymentDidFail(String message, int id, String title, String body, String type) {
        }

        @Override
        public void onReceiveNotification(String body, long messageId, String title, String type, BCNotificationType notificationType) {
        }

        @Override
        public void onTokenBurned(String reference, boolean dueToTermination) {
        }

        @Override
        public void onRequestMerchantTokenConfirmation(String reference, long messageId, String token, int numOfCoins, String currency,
                                                       String title, String type) {
        }

        @Override
        public void onMerchantTokenUpdate(BCMerchantTokenMessage message) {
        }
    }
}
