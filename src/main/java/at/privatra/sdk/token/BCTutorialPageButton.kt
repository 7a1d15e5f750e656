package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * Holds information about a button that needs to be displayed to a user whilst viewing a card/tutorial instruction page.
 */
data class BCTutorialPageButton(
    /**
     * title of the button that should be displayed on the screen
     */
    val title: String,

    /**
     * optional background color of the button
     */
    val backgroundColor: Int?,

    /**
     * text color for the given button title
     */
    val fontColor: Int?,

    /**
     * optional url for the button
     */
    val url: String?,

    /**
     * action to be applied if the button is clicked
     */
    val action: BCTutorialButtonAction
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCTutorialPageButton> = Creator()
    }

    class Creator : Parcelable.Creator<BCTutorialPageButton> {
        override fun createFromParcel(parcel: Parcel): BCTutorialPageButton =
            BCTutorialPageButton(
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                BCTutorialButtonAction.valueOf(parcel.readString()!!)
            )

        override fun newArray(i: Int): Array<BCTutorialPageButton?> = arrayOfNulls(i)
    }

    override fun describeContents(): Int = 0

    /**
     * Field order here must match the reads in createFromParcel exactly. The parcel carries no
     * field names, so reordering either side misreads every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // A nullable Int is written as a 1/0 presence flag, followed by the value only when
        // present. createFromParcel checks this flag before reading a second Int.
        if (backgroundColor != null) {
            parcel.writeInt(1)
            parcel.writeInt(backgroundColor)
        } else {
            parcel.writeInt(0)
        }
        if (fontColor != null) {
            parcel.writeInt(1)
            parcel.writeInt(fontColor)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(url)
        // Stored by name and restored with valueOf, so renaming or removing a constant makes older
        // parcels throw IllegalArgumentException.
        parcel.writeString(action.name)
    }
}
