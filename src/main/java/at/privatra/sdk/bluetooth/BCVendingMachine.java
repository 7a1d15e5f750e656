package at.privatra.sdk.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Class which represents a vending machine to the application that wishes to perform a transaction
 * with it.
 */
public interface BCVendingMachine extends Parcelable {

    /**
     * Always builds a BCVendingMachineImpl, so only parcels written by that class can be read
     * back.
     */
    Creator<BCVendingMachine> CREATOR = new Creator<BCVendingMachine>() {
        @Override
        public BCVendingMachine createFromParcel(Parcel source) {
            return new BCVendingMachineImpl(source);
        }

        @Override
        public BCVendingMachine[] newArray(int size) {
            return new BCVendingMachine[size];
        }
    };
    /**
     * Gets the vending machine's name.
     *
     * @return The vending machine's name.
     */
    String getName();

    /**
     * Connects to the vending machine.
     *
     * @param barcode The value passed for the connection.
     */
    void connect(String barcode);

    /**
     * Disconnects from the vending machine.
     */
    void disconnect();

    /**
     * Gets the vending machine's products.
     *
     * @return A list with the vending machine's products.
     */
    List<BCVendingMachineProduct> getProducts();

    /**
     * Should be called after receiving the {@link BCVendingMachineProductCallback#requestPayment
     * (BCVendingMachine, Exception)} callback in order to notify the SDK that the user selected
     * a product from the vending machine.
     *
     * @param product The vending machine's product, that the user selected.
     */
    void didSelectProduct(BCVendingMachineProduct product);

    /**
     * Should be called after successful payment and receiving of the payment token obtained through
     * API processing.
     *
     * @param paymentToken The payment token obtained from the API.
     * @param paymentPayload The payment payload string.
     */
    void finalizePayment(String paymentToken, String paymentPayload);

    /**
     * Should be called when the user wants to cancel his payment with the current vending machine.
     */
    void cancelPayment();

    /**
     * Gets the last SSID of the vending machine's WIFI connection.
     *
     * @return The last SSID of the vending machine's WIFI connection.
     */
    String getSSID();

    /**
     * Gets the current state of the vending machines' interaction with the SDK.
     *
     * @return The current state of the vending machines' interaction with the SDK.
     */
    BCVendingMachineState getState();

    /**
     * Filled from backend payment responses; a vending response can later replace it with the name
     * the machine sends.
     */
    String getMerchant();

    /**
     * Taken from the backend's payment response.
     */
    String getToken();

    /**
     * Whole units times 100 plus the fraction, for example 3 and 20 give 320. The value comes from
     * the backend, the selected product or the machine's vending response.
     */
    int getAmount();

    /**
     * Falls back to a default string resource when the backend returns an empty currency.
     */
    String getCurrency();

    /**
     * Should be called to set the SDK's callback and verify that the vending machine has connected
     * successfully to the SDK.
     *
     * @param callback The SDK's vending machine's callback.
     */
    void setConnectionCallback(BCVendingMachineConnectionCallback callback);

    /**
     * Should be called to set the SDK's callback and receive payment & product information for the
     * selected vending machine.
     *
     * @param callback The SDK's vending machine's callback.
     */
    void setProductCallback(BCVendingMachineProductCallback callback);

    /**
     * Callback which the {@link BCVendingMachine} reports its
     * products and payment status to.
     */
    interface BCVendingMachineProductCallback {

        /**
         * Notifies the caller, when the bluetooth manager is ready for the payment.
         *
         * @param vendingMachine The {@link BCVendingMachine} that the callback was
         *                       registered with.
         */
        void requestPayment(BCVendingMachine vendingMachine, Exception exception);

        /**
         * Method which is called from the bluetooth manager when the user has successfully dropped a
         * product onto the vending machine's product slot or the vending machine has encountered an
         * error.
         *
         * @param vendingMachine The {@link BCVendingMachine} that the callback was
         *                       registered with.
         */
        void didDropProduct(BCVendingMachine vendingMachine, Exception exception);
    }

    /**
     * Interface used when {@link BCVendingMachine#connect(String)} succeeds or fails.
     */
    interface BCVendingMachineConnectionCallback {

        /**
         * Notifies the caller, when the bluetooth manager is ready to send the payment amount to the
         * vending machine.
         *
         * @param vendingMachine The {@link BCVendingMachine} that the callback was
         *                       registered with.
         */
        void didConnect(BCVendingMachine vendingMachine, Exception exception);

        /**
         * Method which is called from the bluetooth manager when the vending machine was disconnected for any
         * reason.
         *
         * @param vendingMachine The {@link BCVendingMachine} that the callback was
         *                       registered with.
         */
        void didDisconnect(BCVendingMachine vendingMachine, Exception reason);
    }
}
