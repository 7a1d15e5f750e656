/*
 * Formats amounts as currency strings with a symbol the caller supplies, through one lazily
 * created shared instance, and reads the currency code of the current basket. The formatter is
 * shared state: getCurrency with a code changes its currency for every later call, including calls
 * to the one-argument getCurrency.
 */
package dk.oblarel.venue.utils;

import android.content.Context;

import dk.oblarel.venue.handlers.BasketHandler;
import dk.oblarel.venue.models.venueapi.Sellable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

import timber.log.Timber;

public class NumberConverter {


    private static NumberConverter instance;
    private NumberFormat mNumberFormat;

    public NumberConverter(Context context, String currencySymbol) {
        mNumberFormat = NumberFormat.getCurrencyInstance();
        // Starts from default-locale symbols, swaps in the given currency symbol, and uses the
        // plain decimal separator for money so amounts look like ordinary numbers.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol(currencySymbol);
        decimalFormatSymbols.setGroupingSeparator(DecimalFormatSymbols.getInstance().getGroupingSeparator());
        decimalFormatSymbols.setMonetaryDecimalSeparator(DecimalFormatSymbols.getInstance().getDecimalSeparator());
        ((DecimalFormat) mNumberFormat).setDecimalFormatSymbols(decimalFormatSymbols);
    }

    public static String getCurrencyCode() {
        try {
            List<?> products = BasketHandler.getInstance().getBasket().getProductList();
            // Takes the currency code of the first basket product; an empty list, a missing basket
            // or a non-Sellable item ends in the catch and yields "".
            return ((Sellable) products.get(0)).getCurrencyCode();
        } catch (Exception e) {
            Timber.e("Unable to get currencyCode - Defaulting to empty string");
            Timber.e(e);
            return "";
        }
    }

    public static NumberConverter getInstance(Context context, String currencySymbol) {
        // Only the first call's arguments are used; later calls get the same instance even when
        // they pass a different currencySymbol.
        if (instance == null) {
            instance = new NumberConverter(context, currencySymbol);
        }
        return instance;
    }

    public String getCurrency(double number) {
        return mNumberFormat.format(number);
    }

    public String getCurrency(double number, String currencyCode) {
        // Currency.getInstance throws IllegalArgumentException for an unknown code, and the new
        // currency stays on the shared formatter after this call.
        mNumberFormat.setCurrency(Currency.getInstance(currencyCode));
        return mNumberFormat.format(number);
    }
}
