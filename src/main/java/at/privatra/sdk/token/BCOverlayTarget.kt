/*
 * Lets overlay destinations travel between Android components as Parcelable values, writing each
 * constant as its name and rebuilding it from that name.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

enum class BCOverlayTarget : Parcelable {
    EXTERNAL_BROWSER,
    INTERNAL_BROWSER,
    DEEP_LINK;

    companion object CREATOR : Parcelable.Creator<BCOverlayTarget> {
        override fun createFromParcel(parcel: Parcel): BCOverlayTarget {
            // The !! throws when the parcel holds a null string, and valueOf throws
            // IllegalArgumentException for an unknown name, so renaming a constant breaks parcels
            // already written.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BCOverlayTarget?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }
}
