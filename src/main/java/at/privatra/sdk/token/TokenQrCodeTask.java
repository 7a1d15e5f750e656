/*
 * Requests a QR code response from the backend on a background task. handleBackground calls
 * owner.api.requestQrCode with the stored device id and the given code, data to sign and
 * algorithm, and the response goes to resultCallback. Any exception is logged and replaced by a
 * BCTokenInternalException for the callback, so callers never see the original cause; when the
 * callback is null, the outcome is simply dropped.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.BCBackgroundTask;

class TokenQrCodeTask extends BCBackgroundTask<Void, Void, BCTokenQRCodeResponse> {

    final TokenManagerImpl owner;

    final String qrCode;

    final String dataToSign;

    final String alg;

    final BCTokenManager.BCTokenResultCallback resultCallback;

    TokenQrCodeTask(TokenManagerImpl owner, String qrCode, String dataToSign, String alg, BCTokenManager.BCTokenResultCallback resultCallback) {
        this.owner = owner;
        this.qrCode = qrCode;
        this.dataToSign = dataToSign;
        this.alg = alg;
        this.resultCallback = resultCallback;
    }

    @Override
    protected BCTokenQRCodeResponse handleBackground(Void... params) throws Exception {
        // The device id is read from the token store when the task runs, not when it is created.
        return owner.api.requestQrCode(owner.tokenStore.getDeviceId(), qrCode, dataToSign, alg);
    }

    @Override
    protected void handleResult(BCTokenQRCodeResponse result) {
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }

    @Override
    protected void handleError(Exception exception) {
        BCLog.e("BCTokenManager", exception.getMessage());
        if (resultCallback != null) {
            // The original exception is only logged; the callback gets a new
            // BCTokenInternalException without it.
            resultCallback.onError(new BCTokenInternalException());
        }
    }
}
