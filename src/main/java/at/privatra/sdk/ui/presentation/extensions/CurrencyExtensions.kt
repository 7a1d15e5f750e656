/*
 * Formats amounts held as cents into localized currency strings. The Float overload takes major
 * units and scales them by 100, while the Int overload already takes cents; both delegate to the
 * Long version. That version picks the locale, fixes the fraction digits, and applies currencyCode
 * and the optional currencySymbol override.
 */
package at.privatra.sdk.ui.presentation.extensions

import at.privatra.sdk.ui.business.models.Currency

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

fun Currency.formatAmount(amount: Float): String? {
    // This truncates rather than rounds, so 1.999f becomes 199 cents.
    return formatAmount((amount * 100).toLong())
}

fun Currency.formatAmount(amount: Int): String? {
    return formatAmount(amount.toLong())
}

fun Currency.formatAmount(amount: Long): String? {
    // Int.MIN_VALUE yields null instead of a formatted string.
    if (amount == Int.MIN_VALUE.toLong()) {
        return null
    }

    val defaultLocale = Locale.getDefault()
    val formattingLocale = if (defaultLocale.language == "de" && defaultLocale.country == "AT") {
        // Austrian German amounts are formatted with the conventions of Germany.
        Locale(defaultLocale.language, "DE", defaultLocale.variant)
    } else defaultLocale

    val format = NumberFormat.getCurrencyInstance(formattingLocale)
    // Zero prints without decimals, and other amounts print exactly two; for example, 1234 cents
    // in en_US with USD gives $12.34.
    if (amount == 0.toLong()) {
        format.minimumFractionDigits = 0
    } else {
        format.minimumFractionDigits = 2
    }
    format.maximumFractionDigits = 2
    format.currency = java.util.Currency.getInstance(this.currencyCode)

    // Replace currency symbol
    currencySymbol?.let { currencySymbolReplacement ->
        if (format is DecimalFormat) {
            // The symbols are copied, changed and set back, because DecimalFormat hands out a copy
            // of its symbols.
            val symbols = format.decimalFormatSymbols
            symbols.currencySymbol = currencySymbolReplacement
            format.decimalFormatSymbols = symbols
        }
    }

    // Dividing by 100.0 turns cents into major units as a Double.
    return format.format(amount / 100.0)
}
