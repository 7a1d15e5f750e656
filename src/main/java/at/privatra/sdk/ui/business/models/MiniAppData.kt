/*
 * Wraps a mini app's launch parameters, given as a JSON string, together with an overlay flag. It
 * exposes ecom_id and the three callback values read from that JSON, and it can be sent through a
 * Parcel.
 */
package at.privatra.sdk.ui.business.models

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * A class to describe a mini app's launch data.
 */
data class MiniAppData(
    val params: String,
    val isOverlayWebView: Boolean
) : Parcelable {
    /**
     * These are read at construction, so params that are not JSON or that lack any of these keys
     * make the constructor throw a JSONException.
     */
    val code: String = readParam("ecom_id")
    val xSuccess: String = readParam("x-success")
    val xError: String = readParam("x-error")
    val xCancel: String = readParam("x-cancel")

    private fun readParam(key: String): String {
        return JSONObject(params).getString(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(params)
        // The flag is written as 1 or 0, and createFromParcel reads any non-zero value as true.
        parcel.writeInt(if (isOverlayWebView) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MiniAppData> {
        override fun createFromParcel(parcel: Parcel): MiniAppData {
            return MiniAppData(parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<MiniAppData?> {
            return arrayOfNulls(size)
        }
    }
}
