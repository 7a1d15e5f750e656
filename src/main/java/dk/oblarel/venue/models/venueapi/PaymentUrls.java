package dk.oblarel.venue.models.venueapi;

/**
 * The pages that a payment page ends on.
 */
public class PaymentUrls
{
    /**
     * Both are null until set; there are no getters.
     */
    private String successUrl;
    private String failedUrl;

    public void setSuccessUrl(String successUrl)
    {
        this.successUrl = successUrl;
    }

    public void setFailedUrl(String failedUrl)
    {
        this.failedUrl = failedUrl;
    }
}
