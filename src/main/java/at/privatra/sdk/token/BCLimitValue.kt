/*
 * Carries four integer limits between Android components as a Parcelable, and writeToParcel and
 * the creator move the four ints in one fixed order.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * Amount limits over one week, one day, four days and ten days.
 */
data class BCLimitValue(val p1w: Int, val p1d: Int, val p4d: Int, val p10d: Int) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order p1w, p1d, p4d, p10d must match the reads in createFromParcel, whose
     * arguments Kotlin evaluates left to right, and swapping either side alone silently mixes up
     * the limits.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(p1w)
        parcel.writeInt(p1d)
        parcel.writeInt(p4d)
        parcel.writeInt(p10d)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCLimitValue> = object : Parcelable.Creator<BCLimitValue> {
            override fun createFromParcel(parcel: Parcel) =
                BCLimitValue(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())

            override fun newArray(size: Int) = arrayOfNulls<BCLimitValue>(size)
        }
    }
}
