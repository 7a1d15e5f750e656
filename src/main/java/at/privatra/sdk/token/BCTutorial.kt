/*
 * Holds a tutorial's ordered pages and two optional pagination colours, and parcels them.
 * writeToParcel writes a page count, then each page, then each colour as a 1 or 0 presence flag
 * followed by the value when it is present. createFromParcel must read the same fields in the same
 * order.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedList

data class BCTutorial(
    val pages: LinkedList<BCTutorialPage>,
    val paginationPrimaryColor: Int?,
    val paginationSecondaryColor: Int?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pages.size)
        pages.forEach { tutorialPage ->
            tutorialPage.writeToParcel(parcel, 0)
        }
        paginationPrimaryColor?.let {
            parcel.writeInt(1)
            parcel.writeInt(paginationPrimaryColor)
        } ?: parcel.writeInt(0)
        paginationSecondaryColor?.let {
            parcel.writeInt(1)
            parcel.writeInt(paginationSecondaryColor)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BCTutorial> {
        override fun createFromParcel(parcel: Parcel): BCTutorial {
            var numberOfPages = parcel.readInt()
            val tutorialPages = LinkedList<BCTutorialPage>()
            // Reads exactly as many pages as the written count, so a count of 2 reads two pages
            // before the colour flags.
            while (numberOfPages != 0) {
                tutorialPages.add(BCTutorialPage.createFromParcel(parcel))
                numberOfPages--
            }
            // Each colour reads its flag first, and a 0 flag consumes no value and gives null.
            return BCTutorial(
                tutorialPages,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<BCTutorial?> {
            return arrayOfNulls(size)
        }
    }
}
