package at.privatra.sdk.ui.business.models

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.functions.Function0

/**
 * Data model which holds the data of a BlueBuy payment.
 *
 * @constructor
 *              Create new BCUiBluebuyPaymentData
 * @param[amount] The amount to be paid.
 * @param[currencyCode] The currency code of the payment.
 * @param[currencySymbol] The currency symbol of the payment.
 * @param[merchant] The merchant that will receive the payment.
 * @param[confirmedAction] The callback that is invoked if the user confirms the payment. Pass null if no action is needed
 * @param[cancelledAction] The callback that is invoked if the user cancels the payment. Pass null if no action is needed
 */
data class BCUiBluebuyPaymentData(
    val amount: Int,
    val currencyCode: String? = null,
    val currencySymbol: String? = null,
    val merchant: String,
    val confirmedAction: (() -> Unit)? = null,
    val cancelledAction: (() -> Unit)? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, and createFromParcel reads them back in that same
     * order, so both sides must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(amount)
        parcel.writeString(currencyCode)
        parcel.writeString(currencySymbol)
        parcel.writeString(merchant)
        parcel.writeValue(confirmedAction)
        parcel.writeValue(cancelledAction)
    }

    /**
     * Covers the unchecked casts of the two read-back callbacks to (() -> Unit)?.
     */
    @Suppress("UNCHECKED_CAST")
    companion object CREATOR : Parcelable.Creator<BCUiBluebuyPaymentData> {
        /**
         * The cast of merchant to String relies on writeToParcel always writing the non-null
         * merchant in fourth place.
         */
        override fun createFromParcel(parcel: Parcel): BCUiBluebuyPaymentData {
            return BCUiBluebuyPaymentData(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString() as String,
                parcel.readValue(Function0::class.java.classLoader) as (() -> Unit)?,
                parcel.readValue(Function0::class.java.classLoader) as (() -> Unit)?
            )
        }

        override fun newArray(size: Int): Array<BCUiBluebuyPaymentData?> {
            return arrayOfNulls(size)
        }
    }
}
