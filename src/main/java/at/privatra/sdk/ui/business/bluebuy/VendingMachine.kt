/*
 * Parcelable vending machine snapshot with an id, title, optional product list and optional
 * currency, so it can travel through Android bundles; writeToParcel and CREATOR.createFromParcel
 * must write and read the fields in the same order.
 */
package at.privatra.sdk.ui.business.bluebuy

import android.os.Parcel
import android.os.Parcelable
import at.privatra.sdk.bluetooth.BCVendingMachineProduct

data class VendingMachine(val id: String,
                              val title: String,
                              val products: List<BCVendingMachineProduct>? = null,
                              val currency: String? = null): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        // Products are written as a presence flag (1 or 0), then, only when present, the count and
        // each product, so an empty list writes 1 and 0 and reads back as an empty list, not null.
        products?.let {
            dest.writeInt(1);
            dest.writeInt(products.size);
            products.forEach {
                dest.writeParcelable(it, flags);
            }
        } ?: dest.writeInt(0);
        dest.writeString(currency)
    }

    companion object CREATOR : Parcelable.Creator<VendingMachine> {
        override fun createFromParcel(parcel: Parcel): VendingMachine {
            val id = parcel.readString()!!
            val title = parcel.readString()!!
            val productsNotNull = (parcel.readInt() != 0);
            val products: MutableList<BCVendingMachineProduct>? = if (productsNotNull) {
                val length = parcel.readInt()
                val p: MutableList<BCVendingMachineProduct> = ArrayList(length)
                        // The class's own class loader is passed so the parcel can instantiate the
                        // product type.
                        repeat(length) { p.add(parcel.readParcelable<BCVendingMachineProduct>(VendingMachine::class.java.classLoader)!!) }
                p
            } else null
            val currency = parcel.readString()
            return VendingMachine(id, title, products, currency)
        }

        override fun newArray(size: Int): Array<VendingMachine?> {
            return arrayOfNulls(size)
        }
    }
}
