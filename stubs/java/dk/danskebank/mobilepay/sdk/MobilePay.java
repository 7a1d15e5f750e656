/*
 * Stand-in for the MobilePay AppSwitch SDK (not served here; a payment service). No MobilePay app
 * is installed on this device, so a payment is never made: the SDK offers the app's store page.
 */
package dk.danskebank.mobilepay.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import dk.danskebank.mobilepay.sdk.model.Payment;

public class MobilePay
{
    private static final MobilePay INSTANCE = new MobilePay();

    public static MobilePay getInstance()
    {
        return INSTANCE;
    }

    public boolean isMobilePayInstalled(Context context)
    {
        // Always false here; the SDK checks the device.
        return false;
    }

    public Intent createPaymentIntent(Payment payment)
    {
        throw new IllegalStateException("MobilePay is not installed");
    }

    public Intent createDownloadMobilePayIntent(Context context)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.danskebank.mobilepay"));
    }
}
