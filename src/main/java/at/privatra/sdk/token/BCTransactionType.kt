/*
 * Lists the transaction types, each with a lowercase string value. Parcelling writes only the
 * constant name and reads it back with valueOf, so the value field is never carried through a
 * parcel.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

enum class BCTransactionType(val value: String) : Parcelable {
    UNKNOWN("unknown"),
    ECM("ecom"),
    POS("pos"),
    VMT("vending");

    companion object CREATOR : Parcelable.Creator<BCTransactionType> {
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

        override fun newArray(size: Int): Array<BCTransactionType?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }
}
