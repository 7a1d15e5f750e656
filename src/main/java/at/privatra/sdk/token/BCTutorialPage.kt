/*
 * Describes one tutorial page and parcels it field by field. Nullable ints and buttons are written
 * as a 1 or 0 flag, and the value follows only when the flag is 1. Strings go through writeString,
 * which carries null on its own. createFromParcel reads in the exact write order, and swapping any
 * step would misread every later field.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

data class BCTutorialPage(
    val title: String,
    val titleColor: Int?,
    val message: String,
    val imageUrl: String?,
    val fontColor: Int?,
    val primaryButton: BCTutorialPageButton?,
    val secondaryButton: BCTutorialPageButton?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<BCTutorialPage> {
        override fun createFromParcel(parcel: Parcel): BCTutorialPage {
            // Kotlin evaluates these arguments left to right, so the reads follow the write order.
            // Title and message are asserted non-null with !!, and a null in either throws.
            return BCTutorialPage(
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) BCTutorialPageButton.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) BCTutorialPageButton.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<BCTutorialPage?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        titleColor?.let {
            parcel.writeInt(1)
            parcel.writeInt(titleColor)
        } ?: parcel.writeInt(0)
        parcel.writeString(message)
        parcel.writeString(imageUrl)
        fontColor?.let {
            parcel.writeInt(1)
            parcel.writeInt(fontColor)
        } ?: parcel.writeInt(0)
        primaryButton?.let {
            parcel.writeInt(1)
            // Nested buttons are written inline, so their bytes sit between this page's own
            // fields.
            primaryButton.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        secondaryButton?.let {
            parcel.writeInt(1)
            secondaryButton.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents() = 0
}
