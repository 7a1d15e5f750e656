/*
 * Stand-in for the MobilePay AppSwitch SDK (not served here; a payment service): the payment that
 * is handed to the MobilePay app.
 */
package dk.danskebank.mobilepay.sdk.model;

import java.math.BigDecimal;

public class Payment
{
    private BigDecimal productPrice;
    private String orderId;

    public void setProductPrice(BigDecimal productPrice)
    {
        this.productPrice = productPrice;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }
}
