/*
 * Describes a limit made of an optional value, an optional velocity and a per-transaction integer,
 * and parcels it. Each optional part is written as a 1 or 0 presence flag, followed by its own
 * parcel data when present. per_tx always comes last.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents a BC limit
 */
data class BCLimit(val value: BCLimitValue?, val velocity: BCLimitVelocity?, val per_tx: Int) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The reader checks this flag before calling BCLimitValue's creator, so the order of flag,
        // value, flag, velocity and per_tx must match on both sides.
        if (value != null) {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (velocity != null) {
            parcel.writeInt(1)
            velocity.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeInt(per_tx)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCLimit> = object : Parcelable.Creator<BCLimit> {
            override fun createFromParcel(parcel: Parcel): BCLimit {
                val limitValue = if (parcel.readInt() != 0) {
                    BCLimitValue.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }

                val limitVelocity = if (parcel.readInt() != 0) {
                    BCLimitVelocity.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }

                val perTx = parcel.readInt()
                return BCLimit(limitValue, limitVelocity, perTx)
            }

            override fun newArray(size: Int) = arrayOfNulls<BCLimit>(size)
        }
    }
}
