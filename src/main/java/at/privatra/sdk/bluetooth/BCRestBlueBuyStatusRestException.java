package at.privatra.sdk.bluetooth;

/**
 * Exception which is thrown in case of a failed REST bluetooth call.
 */
public class BCRestBlueBuyStatusRestException extends BCBluetoothException {

    private int errorCode;

    /**
     * The error code is -1 when no response arrived at all; otherwise it is the code the backend
     * reported.
     */
    public BCRestBlueBuyStatusRestException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Gets the error code related to failed REST call.
     *
     * @return the error code.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
