/*
 * Holds the four strings parsed from a callback URL and makes them Parcelable by hand, writing and
 * reading them in one fixed order.
 */
package dk.oblarel.venue.widget.webview

import android.os.Parcel
import android.os.Parcelable

data class PrivatraUrlParserResult(
    val request: String,
    val cancel: String,
    val success: String,
    val error: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order must match createFromParcel: request, cancel, success, then error.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(request)
            writeString(cancel)
            writeString(success)
            writeString(error)
        }
    }

    companion object CREATOR : Parcelable.Creator<PrivatraUrlParserResult> {
        override fun createFromParcel(parcel: Parcel): PrivatraUrlParserResult {
            // Reads the values back in the same order writeToParcel wrote them, and a null string
            // makes !! throw.
            return PrivatraUrlParserResult(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PrivatraUrlParserResult?> {
            return arrayOfNulls(size)
        }
    }
}
