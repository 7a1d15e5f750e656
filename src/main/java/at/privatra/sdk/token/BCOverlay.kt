/*
 * Describes a card overlay as a Parcelable, whose writeToParcel and createFromParcel move its
 * seven properties in one order, with the nested enums and buttons written as nested Parcelables.
 * Defaults let callers omit the display strategy, the delay and both buttons.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * A message shown over a card, with up to two buttons.
 */
data class BCOverlay(
    val title: String?,
    val body: String?,
    val displayStrategy: BCOverlayDisplayStrategy? = null,
    val displayStrategyAppearanceDelay: Int = 0,
    val type: BCOverlayType?,
    val primaryButton: BCOverlayButton? = null,
    val secondaryButton: BCOverlayButton? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(body)
        // writeParcelable accepts null, so an absent strategy, type or button survives the round
        // trip as null.
        parcel.writeParcelable(displayStrategy, flags)
        parcel.writeInt(displayStrategyAppearanceDelay)
        parcel.writeParcelable(type, flags)
        parcel.writeParcelable(primaryButton, flags)
        parcel.writeParcelable(secondaryButton, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCOverlay> = object : Parcelable.Creator<BCOverlay> {
            // Reads in exactly the write order, and each nested value passes its class's loader so
            // readParcelable can find that class's CREATOR.
            override fun createFromParcel(parcel: Parcel) = BCOverlay(
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable(BCOverlayDisplayStrategy::class.java.classLoader),
                parcel.readInt(),
                parcel.readParcelable(BCOverlayType::class.java.classLoader),
                parcel.readParcelable(BCOverlayButton::class.java.classLoader),
                parcel.readParcelable(BCOverlayButton::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<BCOverlay>(size)
        }
    }
}
