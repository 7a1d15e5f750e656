/*
 * Names what an overlay button does, and parcels each constant by its name.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

enum class BCOverlayAction : Parcelable {
    HIDE,
    ONBOARD,
    OPEN_URL,
    CUSTOM;

    /**
     * Parcels hold only the constant's name.
     */
    companion object CREATOR : Parcelable.Creator<BCOverlayAction> {
        override fun createFromParcel(parcel: Parcel): BCOverlayAction {
            // A null name throws at !! and an unknown one makes valueOf throw
            // IllegalArgumentException, so renaming a constant breaks reading parcels written
            // before the rename.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BCOverlayAction?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }
}
