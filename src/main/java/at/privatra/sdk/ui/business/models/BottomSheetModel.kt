/*
 * Describes a bottom sheet by its height percent, title, tag and hide-title flag, and parcels
 * those four fields, written and read in the same order. The content Fragment is not parcelled, so
 * a restored model has no content until it is assigned again. isInitialized lets callers check
 * this before reading content.
 */
package at.privatra.sdk.ui.business.models

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment

data class BottomSheetModel(val heightInPercent: Int = DEFAULT_HEIGHT,
                            val title: String?,
                            val tag: String? = null,
                            val hideTitle: Boolean = false) : Parcelable {
    lateinit var content: Fragment

    internal val isInitialized
        get() = ::content.isInitialized

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(heightInPercent)
            writeString(title)
            writeString(tag)
            // The Boolean is stored as 1 or 0, and createFromParcel reads any non-zero value as
            // true.
            writeInt(if (hideTitle) 1 else 0)
        }
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<BottomSheetModel> {
            override fun createFromParcel(source: Parcel) =
                BottomSheetModel(
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0
                )

            override fun newArray(size: Int): Array<BottomSheetModel?> = arrayOfNulls(size)
        }
    }
}
