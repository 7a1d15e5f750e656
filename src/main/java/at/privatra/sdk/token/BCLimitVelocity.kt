/*
 * Carries the hourly and daily velocity limits as a Parcelable, written and read as two ints in
 * the same fixed order.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * Velocity limits: hourly and daily.
 */
data class BCLimitVelocity(val p1h: Int, val p1d: Int) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(p1h)
        parcel.writeInt(p1d)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCLimitVelocity> = object : Parcelable.Creator<BCLimitVelocity> {
            // Reads p1h and then p1d, the order writeToParcel wrote them, and both are plain ints,
            // so nothing here can be null.
            override fun createFromParcel(parcel: Parcel) = BCLimitVelocity(parcel.readInt(), parcel.readInt())

            override fun newArray(size: Int) = arrayOfNulls<BCLimitVelocity>(size)
        }
    }
}
