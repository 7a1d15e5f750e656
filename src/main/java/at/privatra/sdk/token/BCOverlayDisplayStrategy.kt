/*
 * Chooses when an overlay appears, and parcels each constant by its name.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

enum class BCOverlayDisplayStrategy : Parcelable {
    ICON,
    IMMEDIATE,
    PAYMENT_SUCCESS;

    /**
     * Parcels hold only the constant's name.
     */
    companion object CREATOR : Parcelable.Creator<BCOverlayDisplayStrategy> {
        override fun createFromParcel(parcel: Parcel): BCOverlayDisplayStrategy {
            // A null name fails at !!, and a name no constant carries makes valueOf throw
            // IllegalArgumentException.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BCOverlayDisplayStrategy?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }
}
