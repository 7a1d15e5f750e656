/*
 * Lets overlay kinds travel in a Parcel as their constant name, which is read back with valueOf.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

enum class BCOverlayType : Parcelable {
    WARNING,
    BLOCKER;

    companion object CREATOR : Parcelable.Creator<BCOverlayType> {
        override fun createFromParcel(parcel: Parcel): BCOverlayType {
            // A null string fails the !! and an unknown name makes valueOf throw, so constant
            // names must stay stable.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BCOverlayType?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.name)
    }
}
