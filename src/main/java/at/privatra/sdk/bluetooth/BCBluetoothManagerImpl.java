/*
 * Drives Bluetooth LE scanning, connection and purchase with vending machines, linking the GATT
 * client (BluetoothHelper) to the REST client (BluetoothRestClient). The usual sequence is
 * initialize, then a scan, then connectTo with a 20 s timeout. Service discovery marks one machine
 * CONNECTED, and sendHandshake either starts a Diffie-Hellman key exchange or resends a stored
 * session key. onPayloadReceived then moves each machine through its states, calling the REST API
 * to start and finalize payment and decoding the machine's vend or error replies. Outcomes go to
 * the internal callback, sometimes directly and sometimes posted to mainHandler, and null as the
 * exception means success.
 */
package at.privatra.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import at.privatra.sdk.core.BCBackgroundTask;
import at.privatra.sdk.core.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Class that incorporates all behaviour concerning bluetooth communication with a vending machine.
 */
class BCBluetoothManagerImpl implements BCBluetoothManager, BluetoothHelperListener {
    /**
     * Context used for resources and system features.
     */
    Context context;

    /**
     * Interface for clients wanting to receive callbacks from the BCBluetoothManager class.
     */
    BCBluetoothManagerCallback callback;

    /**
     * Internal callback that is notified about the progress of the connection and purchase process.
     */
    BCBluetoothManagerCallbackInternal internalCallback;

    /**
     * REST API client.
     */
    BluetoothRestClient restClient;

    /**
     * GATT client.
     */
    BluetoothHelper gattController;

    /**
     * Main handler that runs on the UI thread.
     */
    Handler mainHandler = new Handler();

    /**
     * Holds at most one pending timeout runnable, because each new timeout is posted only after
     * cancelTimeout clears this handler.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * True from startScanForVendingMachines until a stop, a connect or a failed scan. It keeps
     * setScanning(false) from being sent when no scan is running.
     */
    private boolean scanning;
    /**
     * Set once by the first initialize call. Later calls change only the token.
     */
    private boolean initialized;
    /**
     * Passed to the REST client when initClients creates it. Later changes reach it through
     * updateRootUrl.
     */
    private String token;
    private Environment environment;
    /**
     * Candidates matched against GATT callbacks by device address. The list is cleared at the
     * start of every scan.
     */
    List<BCVendingMachine> vendingMachines = new ArrayList<>();
    /**
     * Diffie-Hellman key pair created by sendHandshake. It must exist before a CRYPTO_RESPONSE
     * frame arrives, because that frame's key is combined with it.
     */
    private BCBluetoothDHKeyPair cryptoSession;
    /**
     * SHA-256 digest of the shared secret. It encrypts the barcode frame and decrypts every later
     * frame of an active session, and one value is shared by all machines.
     */
    private byte[] sessionKey;

    /**
     * Fields stay empty until initialize supplies context, environment and token.
     */
    protected BCBluetoothManagerImpl() {
    }

    @Override
    public boolean hardwareSupportsBluetooth() {
        // Before initialize stores a context, this reports false, so a scan started that early
        // fails at once.
        return this.context != null && this.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    @Override
    public void setCallback(BCBluetoothManagerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startScanForVendingMachines() {
        if (!hardwareSupportsBluetooth()) {
            notifyScanFailed();
            return;
        }
        // Creates the clients lazily, so the GATT client first exists here at the earliest.
        initClients();
        // Drops any pending timeout and GATT connection before a new scan begins.
        cancelPendingConnect();
        scanning = true;
        // Clearing here stops machines from an earlier scan from matching new GATT callbacks.
        vendingMachines.clear();
        gattController.setScanning(true);
    }

    @Override
    public void stopScanForVendingMachines() {
        if (scanning) {
            scanning = false;
            initClients();
            gattController.setScanning(false);
        }
    }

    /**
     * Returns the first machine whose state differs from NOT_CONNECTED, or null if there is none.
     * NOT_CONNECTED_DUE_TO_ERROR also counts as a match here.
     */
    final BCVendingMachineImpl getConnectedMachine() {
        for (BCVendingMachine vm : vendingMachines) {
            if (vm.getState() != BCVendingMachineState.NOT_CONNECTED)
                return (BCVendingMachineImpl) vm;
        }
        return null;
    }

    /**
     * Initializes the clients required to interact with the vending machine and the API server, if they have not already been
     * initialized.
     */
    private void initClients() {
        // Each client is created only once. The REST client keeps the environment and token it was
        // built with until initialize calls updateRootUrl.
        if (gattController == null)
            gattController = new BluetoothHelper(context,this);
        if (restClient == null)
            restClient = new BluetoothRestClient(context, environment, token);
    }

    /**
     * Cancels a scheduled receiver after connection timeout.
     */
    final void cancelTimeout() {
        // Passing null removes every runnable and message on this handler, both the 20 s connect
        // timeout and the 60 s vending timeout.
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Gets a value indicating if the SDK has been initialized.
     *
     * @return <code>true</code> When the SDK has been initialized, otherwise <code>false</code>.
     */
    protected boolean isInitialized() {
        return initialized;
    }

    public void notifyScanFailed() {
        scanning = false;
        // Reports the scan failure through the connection callback with a null machine.
        if (internalCallback != null)
            internalCallback.didConnectToVendingMachine(null, new BCBluetoothException(context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
    }

    /**
     * Initializes the manager on the first call and updates the token used by the REST client.
     *
     * @param context     The current context.
     * @param environment The environment of the backend service, requested from the caller.
     * @param token       The user's token for the backend service.
     */
    protected void initialize(Context context, Environment environment, String token) {
        // Only the first call stores context and environment, so a later call cannot switch either
        // of them.
        if (!this.initialized) {
            this.initialized = true;
            this.context = context;
            this.environment = environment;

            Logger logger = new Logger();
            // Sets the log level from the environment on the static logger used by
            // BCBluetoothCrypto.
            logger.setLogLevel(environment.getLogLevel());
            BCBluetoothCrypto.setLogger(logger);
        }
        this.token = token;
        // If the REST client does not exist yet, the new token is used when initClients creates
        // it.
        if (this.restClient != null)
            this.restClient.updateRootUrl(this.context, this.environment, token);
    }

    //region BluetoothHelperListener Members

    @Override
    public void onGattError(BluetoothGatt gatt) {
        final BCVendingMachineImpl vm = findVendingMachine(gatt.getDevice());
        if (vm != null) {
            // The branches depend on the declaration order of BCVendingMachineState. Ordinals 0–2
            // count as a failed connection and 5–7 as a failed drop, and any other ordinal leaves
            // the machine untouched.
            switch (vm.getState().ordinal()) {
                case 0:
                case 1:
                case 2:
                    // reported as a failed connection
                    vm.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                    cancelPendingConnect();
                    // The callback is posted to mainHandler, so it runs on that handler's looper
                    // thread rather than the thread that reported the GATT error.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (internalCallback != null)
                                internalCallback.didConnectToVendingMachine(vm, new BCBluetoothException(context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
                        }
                    });
                    break;
                case 5:
                case 6:
                case 7:
                    // reported as a failed product drop
                    vm.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                    cancelPendingConnect();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (internalCallback != null)
                                internalCallback.didDropProduct(new BCBluetoothException(context.getString(R.string.privatra_sdk_bluetooth_error_payment_done_failure)));
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onDeviceConnectFailed(BluetoothDevice device) {
        // Unlike the other failure handlers, this neither changes the machine state nor cancels
        // the timeout. It only reports the failure.
        final BCVendingMachineImpl vm = findVendingMachine(device);
        if (vm != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalCallback != null)
                        internalCallback.didConnectToVendingMachine(vm, new BCBluetoothException(context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
                }
            });
        }
    }

    @Override
    public void onDeviceDisconnectError(BluetoothDevice device) {
        // A disconnect error is treated like a failed connection: error state, teardown, then a
        // posted failure callback.
        final BCVendingMachineImpl vm = findVendingMachine(device);
        if (vm != null) {
            vm.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
            cancelPendingConnect();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (internalCallback != null)
                        internalCallback.didConnectToVendingMachine(vm, new BCBluetoothException(context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
                }
            });
        }
    }

    @Override
    public void onGattServicesDiscovered(BluetoothGatt gatt) {
        BCVendingMachineImpl vm = findVendingMachine(gatt.getDevice());
        if (vm != null) {
            // Every machine is reset first, so after this step getConnectedMachine can only return
            // the machine that discovered services.
            for (BCVendingMachine temp : vendingMachines) {
                ((BCVendingMachineImpl)temp).setState(BCVendingMachineState.NOT_CONNECTED);
            }
            vm.setState(BCVendingMachineState.CONNECTED);
        }
    }

    @Override
    public void onGattDisconnected(BluetoothGatt gatt) {
        final BCVendingMachineImpl vm = findVendingMachine(gatt.getDevice());
        if (vm != null) {
            BCBluetoothCrypto.logInfo("BCBluetoothManager", String.format("Disconnected from vending machine '%s'.", vm.getName()));
            // A completed vend has already been reported through didDropProduct, so the disconnect
            // callback is skipped in that case. The state is reset either way.
            boolean notify = vm.getState() == BCVendingMachineState.VENDING_COMPLETE;
            vm.setState(BCVendingMachineState.NOT_CONNECTED);
            if (!notify) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (internalCallback != null)
                            internalCallback.didDisconnectFromVendingMachine(vm, null);
                    }
                });
            }
        }
    }

    //endregion

    private void failConnection(BCVendingMachineImpl vm) {
        // Unlike the posted handlers, this calls the callback directly on the current thread.
        vm.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
        cancelPendingConnect();
        if (internalCallback != null)
            internalCallback.didConnectToVendingMachine(vm, new BCBluetoothException(context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
    }

    protected void setInternalCallback(BCBluetoothManagerCallbackInternal callback) {
        this.internalCallback = callback;
    }

    protected void connectTo(BCVendingMachineImpl vm) {
        BCBluetoothCrypto.logInfo("BCBluetoothManager", String.format("Initiating connection attempt to '%s'.", vm.getName()));
        // Scanning stops before connecting. initClients runs only inside this branch, so otherwise
        // the GATT client must already exist from an earlier scan.
        if (scanning) {
            scanning = false;
            initClients();
            gattController.setScanning(false);
        }
        vm.setState(BCVendingMachineState.TRYING_TO_CONNECT);
        cancelTimeout();
        // Connection timeout of 20 000 ms. cancelTimeout just before it ensures only this runnable
        // is pending.
        timeoutHandler.postDelayed(new ConnectionTimeoutRunnable(this), 20000L);
        gattController.connect(vm.getBluetoothDevice(), vm.abortPayload);
    }

    /**
     * Null check needed because no GATT client may exist when a scan never started.
     */
    protected void cancelPendingConnect() {
        cancelTimeout();
        if (gattController != null)
            gattController.disconnect();
    }

    /**
     * Starts the purchase of the given product with the API.
     *
     * @param product The product to start the purchase with.
     */
    protected void startPurchase(BCVendingMachineProduct product) {
        new BCBackgroundTask() {

            // Captured when the task object is built on the calling thread, so the purchase uses
            // the machine connected at call time.
            final BCVendingMachineImpl vm = getConnectedMachine();

            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                BCVendingMachineProduct product = (BCVendingMachineProduct) params[0];
                // Sends the machine's current transaction id and the product's unique id. The
                // response supplies a new session id that replaces it.
                InitializePaymentResponse startPaymentResponse = restClient.startPurchaseProducts(vm.getTransactionId(), product.getUniqueId());
                // Throws on a null response or a status other than "ok", so none of the vm fields
                // below change on failure.
                checkRestResponse(startPaymentResponse);
                vm.setState(BCVendingMachineState.APP_PRODUCT_SELECTED);
                vm.setTransactionId(startPaymentResponse.getSessionUuid());
                vm.setMerchant(startPaymentResponse.getMerchant());
                vm.setToken(startPaymentResponse.getToken());
                vm.setAmount(startPaymentResponse.getAmount());
                vm.setCurrency(startPaymentResponse.getCurrency());
                if (TextUtils.isEmpty(vm.getCurrency()))
                    vm.setCurrency(context.getString(R.string.privatra_sdk_bluetooth_currency_default));
                // Fallback amount in minor units when the server gives none. For example, amount 2
                // with amountDecimal 50 gives 2*100+50 = 250.
                if (vm.getAmount() <= 0)
                    vm.setAmount((product.getAmount() * 100) + product.getAmountDecimal());
                return null;
            }

            @Override
            protected void handleResult(Object returnObject) {
                // Null signals that the machine is ready for payment.
                if (internalCallback != null)
                    internalCallback.requestPayment(null);
            }

            @Override
            protected void handleError(Exception exception) {
                BCBluetoothCrypto.logError("BCBluetoothManager", "Start purchase products failed.");
                // The cause is only logged by message. The client receives a generic
                // connection-failed exception through requestPayment.
                vm.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                cancelPendingConnect();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (internalCallback != null)
                            internalCallback.requestPayment(new BCBluetoothException(context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, product);
    }

    /**
     * Finalizes the payment with the API and sends the resulting payload to the vending machine.
     *
     * @param paymentToken   The payment's result token, received by the caller.
     * @param paymentPayload The payment's result payload, received by the caller.
     */
    protected void finalizePurchase(final String paymentToken, final String paymentPayload) {
        new BCBackgroundTask() {
            final BCVendingMachineImpl vm = getConnectedMachine();

            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                PaymentResponse paymentResponse;
                // PRODUCT_SELECTED is set when the machine reported the selection
                // (onPayloadReceived), which goes through finalizePayment. Other states, such as
                // APP_PRODUCT_SELECTED from startPurchase, use finalizePurchaseProducts.
                if (vm.getState() == BCVendingMachineState.PRODUCT_SELECTED)
                    paymentResponse = restClient.finalizePayment(vm.getTransactionId(), paymentToken, paymentPayload);
                else
                    paymentResponse = restClient.finalizePurchaseProducts(vm.getTransactionId(), paymentToken, paymentPayload);
                checkRestResponse(paymentResponse);

                // Start vending timeout
                scheduleTimeout(BCBluetoothManagerImpl.this, 60000L);
                vm.setState(BCVendingMachineState.PAYMENT_DONE);
                vm.setTransactionId(paymentResponse.getSessionUuid());
                // The decoded payload is stored on the machine as well as sent. sendHandshake
                // resends these bytes when a CONNECTED machine has no active session but holds a
                // key.
                vm.setSessionKey(Base64.decode(paymentResponse.getPayload(), 0));
                gattController.sendPayload(Base64.decode(paymentResponse.getPayload(), 0));
                return null;
            }

            // Nothing is reported on success. The outcome arrives later as a VEND_RESPONSE or
            // ERROR frame in onPayloadReceived, or through the scheduled timeout runnable.
            @Override
            protected void handleResult(Object returnObject) {
            }

            @Override
            protected void handleError(Exception exception) {
                BCBluetoothCrypto.logError("BCBluetoothManager", "Could not finalize payment.");
                // On failure the machine goes to the error state, the GATT connection is dropped,
                // and a generic payment-failure drop is posted.
                vm.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                cancelPendingConnect();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (internalCallback != null)
                            internalCallback.didDropProduct(new BCBluetoothException(context.getString(R.string.privatra_sdk_bluetooth_error_payment_done_failure)));
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    //region Helper

    private BCVendingMachineImpl findVendingMachine(BluetoothDevice device) {
        for (BCVendingMachine vm : vendingMachines) {
            BCVendingMachineImpl impl = (BCVendingMachineImpl) vm;
            // Matching compares address strings, with compareTo equal to zero. The first match is
            // returned, or null if none matches.
            if (impl.getBluetoothDevice().getAddress().compareTo(device.getAddress()) == 0)
                return impl;
        }
        return null;
    }

    boolean checkRestResponse(BaseResponse response) throws BCRestBlueBuyStatusRestException {
        // A null response becomes error code -1.
        if (response == null)
            throw new BCRestBlueBuyStatusRestException(-1, "Received REST response was null.");
        // The status must equal "ok" exactly, case-sensitive. Otherwise the server's error code
        // and message are carried in the exception, so the method never returns false.
        if (response.getStatus().compareTo("ok") != 0)
            throw new BCRestBlueBuyStatusRestException(response.getErrorCode(), response.getMessage());
        return true;
    }

    /**
     * Static helper that replaces any pending timeout with one for the given manager after
     * timeoutInMs.
     */
    static void scheduleTimeout(BCBluetoothManagerImpl bluetoothManager, long timeoutInMs) {
        bluetoothManager.cancelTimeout();
        bluetoothManager.timeoutHandler.postDelayed(new ConnectionTimeoutRunnable(bluetoothManager), timeoutInMs);
    }

    //endregion

    //region ClientMessageListener

    public void onPermissionMissing(String[] permissions) {
        // Forwards the missing permission names to the public callback when one is set.
        if (callback != null)
            callback.onBluetoothPermissionMissing(permissions);
    }

    //endregion

    //region VendingMachineListener

    public void sendHandshake(BluetoothGatt gatt) {
        BCVendingMachineImpl vm = findVendingMachine(gatt.getDevice());
        if (vm != null) {
            // Two cases. With an active session on a CONNECTED machine, a fresh key exchange
            // starts. Otherwise a CONNECTED machine with a stored session key just gets that key
            // resent, and in any other state nothing is sent.
            if (vm.isSessionActive() && vm.getState()==BCVendingMachineState.CONNECTED) {
                cryptoSession = new BCBluetoothDHKeyPair(DHGroup.GROUP_5);
                byte[] publicKey = cryptoSession.getPublicKeyBytes();
                // One leading flag byte plus the public key, so an n-byte key gives an (n+1)-byte
                // payload.
                byte[] payload = new byte[publicKey.length + 1];

                // The flag byte depends on the platform: 0x02 below API level 21, 0x01 from 21 on.
                if (Build.VERSION.SDK_INT < 21)
                    payload[0] = 0x02;
                else
                    payload[0] = 0x01;
                System.arraycopy(publicKey, 0, payload, 1, publicKey.length);
                byte[] result = BCBluetoothCrypto.buildFrame(BCBluetoothPayloadUtil.MessageID.CRYPTO_REQUEST, payload, true);
                gattController.sendPayload(result);
            }
            else if (vm.getState()==BCVendingMachineState.CONNECTED && vm.getSessionKey()!=null) {
                gattController.sendPayload(vm.getSessionKey());
            }
        }
    }

    public void onPayloadReceived(BluetoothGatt gatt, byte[] data) {
        final BCVendingMachineImpl vm = findVendingMachine(gatt.getDevice());
        if (vm != null) {
            BCBluetoothCrypto.logInfo("BCBluetoothManager", String.format(Locale.US, "Received payload from '%s': %s", vm.getName(), BCBluetoothCrypto.toHexString(data)));
            if (vm.isSessionActive()) {
                // Any payload in an active session stops the pending connect or vending timeout.
                cancelTimeout();
                // Byte 1 of a raw frame carries the message id.
                if (data.length > 1 && data[1] == BCBluetoothPayloadUtil.MessageID.CRYPTO_RESPONSE.getMessageId()) {
                    // received from the vending machine
                    // a result to the public key transmitted
                    if (data.length < 7) {
                        BCBluetoothCrypto.logError("BCBluetoothManager", "Received crypto response is too short.");
                        failConnection(vm);
                        return;
                    }
                    byte[] unescaped = new byte[data.length - 7];
                    System.arraycopy(data,4,unescaped,0,data.length-7);
                    unescaped = BCBluetoothCrypto.unescapeFrame(unescaped);
                    // Combines the machine's public key with our key pair. A null result or a null
                    // digest ends the connection as failed.
                    byte[] sharedSecret = cryptoSession.computeSharedSecret(unescaped);
                    if (sharedSecret != null) {
                        sessionKey = BCBluetoothCrypto.sha256(sharedSecret);
                        if (sessionKey != null) {
                            // encrypted
                            try {
                                // The machine's server address, UTF-8 encoded, is framed as
                                // BARCODE_TRANSFER and encrypted with the new session key before
                                // sending.
                                byte[] serverAddress = vm.getServerAddress().getBytes("UTF-8");
                                byte[] frame = BCBluetoothCrypto.buildFrame(BCBluetoothPayloadUtil.MessageID.BARCODE_TRANSFER, serverAddress, false);
                                byte[] encrypted= BCBluetoothCrypto.encryptFrame(frame,sessionKey);
                                gattController.sendPayload(encrypted);

                                // SESSION_STARTED is set before the connection callback, which is
                                // called directly, not posted.
                                vm.setState(BCVendingMachineState.SESSION_STARTED);
                                if (internalCallback != null) {
                                    internalCallback.didConnectToVendingMachine(vm, null);
                                }
                            } catch (UnsupportedEncodingException e) {
                                BCBluetoothCrypto.logError("BCBluetoothManager", "Failed to transfer barcode.");
                                failConnection(vm);
                            }
                        } else {
                            failConnection(vm);
                        }
                    } else {
                        failConnection(vm);
                    }
                } else {
                    // the messages sent by the vending machine are enciphered
                    byte[] decrypted = null;
                    // An encrypted frame drops its first and last byte. For example, a 10-byte
                    // frame gives the 8 bytes at indices 1–8, which are unescaped and then
                    // decrypted.
                    if (data.length >= 2) {
                        byte[] payload = new byte[data.length - 2];
                        System.arraycopy(data, 1, payload, 0, data.length - 2);
                        payload = BCBluetoothCrypto.unescapeFrame(payload);
                        if (payload != null)
                            decrypted = BCBluetoothCrypto.decryptFrame(payload, sessionKey);
                    }
                    // A frame shorter than 2 bytes, or one that fails to unescape or decrypt, gets
                    // id 0 and falls to the unknown-message branch.
                    byte messageId = (decrypted != null && decrypted.length > 1) ? decrypted[1] : 0;

                    // The amount is byte 3 times 100 plus byte 4. For example, 2 and 50 give 250.
                    if (messageId == BCBluetoothPayloadUtil.MessageID.VEND_RESPONSE.getMessageId() && decrypted.length >= 9) {
                        vm.setAmount(decrypted[3] * 100 + decrypted[4]);
                        // The merchant name is bytes 6 up to length-3, decoded with the platform
                        // default charset. A 20-byte message gives 11 bytes at indices 6–16.
                        byte[] merchantName = new byte[decrypted.length - 9];
                        System.arraycopy(decrypted, 6, merchantName, 0, decrypted.length - 9);
                        vm.setMerchant(new String(merchantName));
                        // VENDING_COMPLETE makes the later GATT disconnect skip its callback.
                        vm.setState(BCVendingMachineState.VENDING_COMPLETE);
                        if (internalCallback != null)
                            internalCallback.didDropProduct(null);
                    } else if (messageId == BCBluetoothPayloadUtil.MessageID.ERROR.getMessageId() && decrypted.length >= 4) {
                        String message;
                        // Byte 3 holds the error code. Codes 0, 1, 3 and 4 have their own
                        // messages, and any other code, including 2, gets the generic
                        // payment-failure text.
                        switch ((int) decrypted[3]) {
                            case 0:
                                message = context.getString(R.string.privatra_sdk_bluetooth_online_error_code_0);
                                break;
                            case 1:
                                message = context.getString(R.string.privatra_sdk_bluetooth_online_error_code_1);
                                break;
                            case 3:
                                message = context.getString(R.string.privatra_sdk_bluetooth_online_error_code_3);
                                break;
                            case 4:
                                message = context.getString(R.string.privatra_sdk_bluetooth_online_error_code_4);
                                break;
                            default:
                                message = context.getString(R.string.privatra_sdk_bluetooth_error_payment_done_failure);
                                break;
                        }
                        // Errors also end in VENDING_COMPLETE, so the failure is reported only
                        // through didDropProduct.
                        vm.setState(BCVendingMachineState.VENDING_COMPLETE);
                        if (internalCallback != null)
                            internalCallback.didDropProduct(new BCBluetoothException(message));
                    } else {
                        BCBluetoothCrypto.logError("BCBluetoothManager", "Error receiving payment response. Unknown message type.");
                        // Unknown or unreadable frames drop the connection and report a failed
                        // drop.
                        vm.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                        cancelPendingConnect();
                        if (internalCallback != null)
                            internalCallback.didDropProduct(new BCBluetoothException(context.getString(R.string.privatra_sdk_bluetooth_error_payment_done_failure)));
                    }
                }
            } else {
                // Without an active session, handling again depends on the enum's declaration
                // order. Ordinal 2 starts a session task, 3, 4 and 6 initialize a payment, and 5
                // and 7 end the session. Other ordinals ignore the payload.
                switch (vm.getState().ordinal()) {
                    case 2:
                        new StartSessionTask(this, data, vm).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case 3:
                    case 4:
                    case 6:
                        // Leaving APP_PRODUCT_SELECTION here records that the selection was made
                        // on the machine itself.
                        if (vm.getState() == BCVendingMachineState.APP_PRODUCT_SELECTION) {
                            BCBluetoothCrypto.logInfo("BCBluetoothManager", "User manually selected a product.");
                            vm.setState(BCVendingMachineState.SESSION_STARTED);
                        }
                        try {
                            // The raw frame is Base64-encoded with default flags. This REST call
                            // runs synchronously on the thread that delivered the payload.
                            InitializePaymentResponse response = restClient.initializePayment(vm.getTransactionId(), Base64.encodeToString(data, 0));
                            checkRestResponse(response);
                            // PRODUCT_SELECTED later makes finalizePurchase call finalizePayment.
                            vm.setState(BCVendingMachineState.PRODUCT_SELECTED);
                            vm.setTransactionId(response.getSessionUuid());
                            vm.setMerchant(response.getMerchant());
                            vm.setToken(response.getToken());
                            vm.setAmount(response.getAmount());
                            vm.setCurrency(response.getCurrency());
                            // Only the currency gets a default here. Unlike startPurchase, there
                            // is no amount fallback.
                            if (TextUtils.isEmpty(vm.getCurrency()))
                                vm.setCurrency(context.getString(R.string.privatra_sdk_bluetooth_currency_default));
                            if (internalCallback!=null) {
                                // Success is reported directly. Failure below is posted to
                                // mainHandler.
                                internalCallback.requestPayment(null);
                            }
                        } catch (final Exception exception) {
                            BCBluetoothCrypto.logError("BCBluetoothManager", "Could not initialize payment with vending machine.");
                            vm.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
                            cancelPendingConnect();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (internalCallback != null)
                                        internalCallback.requestPayment(exception);
                                }
                            });
                        }
                        break;
                    case 5:
                    case 7:
                        // The task receives the manager, the machine and the raw frame.
                        new EndSessionTask(this, vm, data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
            }
        }
    }
    //endregion

    /**
     * Interface through which the {@link BCBluetoothManagerImpl} class reports the progress of the connection and
     * purchase process.
     */
    protected interface BCBluetoothManagerCallbackInternal {
        /**
         * A null exception means payment can proceed. Otherwise it carries the reason for the
         * failure.
         */
        void requestPayment(Exception exception);

        /**
         * The machine is null when a scan fails, and a null exception marks a successful
         * connection.
         */
        void didConnectToVendingMachine(BCVendingMachineImpl vendingMachine, Exception exception);

        /**
         * A null exception means the vend completed. Otherwise it holds the machine's error
         * message or a generic failure.
         */
        void didDropProduct(Exception exception);

        /**
         * This manager always passes a null exception here.
         */
        void didDisconnectFromVendingMachine(BCVendingMachineImpl vendingMachine, Exception exception);
    }
}
