/*
 * Holds a title and an optional image URL for one chooser entry that can be sent through a Parcel.
 * writeToParcel writes the title first and the URL second, and createFromParcel must read them
 * back in that same order.
 */
package at.privatra.sdk.ui.business.models

import android.os.Parcel
import android.os.Parcelable

data class GenericChooserModel(
    val title: String,
    val imageUrl: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(imageUrl)
    }

    companion object CREATOR : Parcelable.Creator<GenericChooserModel> {
        override fun createFromParcel(parcel: Parcel): GenericChooserModel {
            // The title is asserted non-null because it was written from a non-null field.
            return GenericChooserModel(parcel.readString()!!, parcel.readString())
        }

        override fun newArray(size: Int): Array<GenericChooserModel?> {
            return arrayOfNulls(size)
        }
    }
}
