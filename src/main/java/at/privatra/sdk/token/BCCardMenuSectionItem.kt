/*
 * Describes one card menu item with an icon, a link, texts, a type and a toggle state, and can
 * compare two items by what they display. Parcelling follows a fixed order: four strings, the type
 * name, then a 0/1 toggle flag. The custom action block is declared outside the constructor, so
 * parcelling, data-class equality and copy all leave it out.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Represents an item in a Privatra Card Menu Section
 */
data class BCCardMenuSectionItem(val iconUrl: String?,
                                               val menuItemUrl: String? = null,
                                               val displayTitle: String?,
                                               val displayMessage: String? = null,
                                               val itemType: BCCardMenuItemType,
                                               var toggleEnabled: Boolean = false) : Parcelable, Serializable {
    var customActionBlock: (()->(Unit))? = null

    // Icon URLs are compared without their query part; the menu item URL is ignored
    fun compare(other: BCCardMenuSectionItem): Boolean {
        // For example "a.png?v=1" and "a.png?v=2" both reduce to "a.png" and count as equal, and
        // two null icon URLs are also equal.
        val baseIconUrls: Pair<String?, String?> = Pair(this.iconUrl?.substringBefore("?"), other.iconUrl?.substringBefore("?"))

        return baseIconUrls.first == baseIconUrls.second &&
                displayTitle == other.displayTitle &&
                displayMessage == other.displayMessage &&
                itemType == other.itemType &&
                toggleEnabled == other.toggleEnabled
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(iconUrl)
        parcel.writeString(menuItemUrl)
        parcel.writeString(displayTitle)
        parcel.writeString(displayMessage)
        parcel.writeString(itemType.name)
        parcel.writeInt(if (toggleEnabled) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCCardMenuSectionItem> = object : Parcelable.Creator<BCCardMenuSectionItem> {
            override fun createFromParcel(parcel: Parcel): BCCardMenuSectionItem {
                // Kotlin evaluates these arguments left to right, which keeps the reads in the
                // order writeToParcel wrote them. An unknown type name makes valueOf throw.
                return BCCardMenuSectionItem(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), BCCardMenuItemType.valueOf(parcel.readString()!!), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<BCCardMenuSectionItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
