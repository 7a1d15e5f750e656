/*
 * Describes a card menu made of an optional wallet section and an optional card section, and
 * carries it through Android parcels. Each section is preceded by a 1 or 0 flag marking whether it
 * is present. The creator reads the flags and sections back in the order they were written and
 * leaves the section contents to the section's own creator.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

data class BCCardMenu(val walletSection: BCCardMenuSection?, val cardSection: BCCardMenuSection?) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A missing section writes only the 0 flag, so the reader consumes no section data for it.
        if (walletSection != null) {
            parcel.writeInt(1)
            walletSection.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        if (cardSection != null) {
            parcel.writeInt(1)
            cardSection.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCCardMenu> = object : Parcelable.Creator<BCCardMenu> {

            override fun createFromParcel(parcel: Parcel): BCCardMenu {
                val walletSection = if (parcel.readInt() != 0) {
                    BCCardMenuSection.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }

                // This read must follow the wallet section, matching the write order.
                val cardSection = if (parcel.readInt() != 0) {
                    BCCardMenuSection.CREATOR.createFromParcel(parcel)
                } else {
                    null
                }

                return BCCardMenu(walletSection, cardSection)
            }

            override fun newArray(size: Int): Array<BCCardMenu?> {
                return arrayOfNulls(size)
            }
        }
    }
}
