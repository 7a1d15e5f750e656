/*
 * Lists the kinds of card menu items and parcels each value as its constant name.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 *  Type of card menu item
 */
enum class BCCardMenuItemType : Parcelable {
    INFO,
    URL,
    TOGGLE,
    CUSTOM_ACTION,
    CUSTOM_ACTION_WARNING;

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCCardMenuItemType> = object : Parcelable.Creator<BCCardMenuItemType> {
            // valueOf throws on a name that matches no constant, and the !! throws when the parcel
            // holds a null string.
            override fun createFromParcel(parcel: Parcel) = BCCardMenuItemType.valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<BCCardMenuItemType>(size)
        }
    }
}
