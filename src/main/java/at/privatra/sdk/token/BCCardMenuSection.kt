/*
 * Describes one card menu section with an id, a display name, an icon URL and an optional ordered
 * list of items, and parcels it. The three strings are written first, then a presence flag and, if
 * present, an item count followed by each item. The creator must read these fields in the same
 * order. Each item is written and rebuilt by the item's own writer and creator.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedList

/**
 * Represents a section in the card menu
 */
data class BCCardMenuSection(val uniqueId: String?,
                                           val displayName: String? = null,
                                           var iconUrl: String? = null,
                                           val items: LinkedList<BCCardMenuSectionItem>?) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uniqueId)
        parcel.writeString(displayName)
        parcel.writeString(iconUrl)

        // A null list writes only the 0 flag, while an empty list writes 1 and a count of 0, so
        // the two stay distinct after reading.
        if (items != null) {
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCCardMenuSection> = object : Parcelable.Creator<BCCardMenuSection> {
            override fun createFromParcel(parcel: Parcel): BCCardMenuSection {
                val uniqueId = parcel.readString()
                val displayName = parcel.readString()
                val iconUrl = parcel.readString()

                val items: LinkedList<BCCardMenuSectionItem>? = if (parcel.readInt() != 0) {
                    var size = parcel.readInt()
                    val items = LinkedList<BCCardMenuSectionItem>()

                    // Reads exactly the written count, so a count of 3 yields three items in their
                    // written order.
                    while (size != 0) {
                        items.add(BCCardMenuSectionItem.CREATOR.createFromParcel(parcel))
                        size--
                    }

                    items
                } else {
                    null
                }

                return BCCardMenuSection(uniqueId, displayName, iconUrl, items)
            }

            override fun newArray(size: Int) = arrayOfNulls<BCCardMenuSection>(size)
        }
    }
}
