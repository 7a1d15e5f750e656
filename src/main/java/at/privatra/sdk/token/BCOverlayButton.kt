/*
 * A parcelable overlay button whose label, action, URL and target travel in one fixed order, with
 * url and target defaulting to null.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * A button of a card overlay.
 */
data class BCOverlayButton(
    val label: String?,
    val action: BCOverlayAction?,
    val url: String? = null,
    val target: BCOverlayTarget? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        // The action goes as a nested Parcelable, which BCOverlayAction writes as its name, and a
        // null action or target is allowed.
        parcel.writeParcelable(action, flags)
        parcel.writeString(url)
        parcel.writeParcelable(target, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCOverlayButton> = object : Parcelable.Creator<BCOverlayButton> {
            // Reads label, action, url and target in the order writeToParcel wrote them, so
            // changing one side alone shifts every later field.
            override fun createFromParcel(parcel: Parcel) = BCOverlayButton(
                parcel.readString(),
                parcel.readParcelable(BCOverlayAction::class.java.classLoader),
                parcel.readString(),
                parcel.readParcelable(BCOverlayTarget::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<BCOverlayButton>(size)
        }
    }
}
