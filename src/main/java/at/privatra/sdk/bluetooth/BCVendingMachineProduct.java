package at.privatra.sdk.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Product data passed between components. The price is split into an integer part and a decimal
 * part.
 */
public interface BCVendingMachineProduct extends Parcelable {
	
	/**
	 * [Getter] Unique ID of the product (unique with regard to 
	 * the vending machine)
	 * @return
	 */
	public int getUniqueId();
	
	/**
	 * [Getter] Name of the product
	 * @return
	 */
	public String getName();
	
	/**
	 * [Getter] Integer part of the product
	 * mainly used for 5ct (decimal) and 1€ (integer) 
	 * Mapping to real EUR value: e.g. a Snickers has a price of 1.05 €
	 * 
	 * Means amount should be 1
	 * and amountDecimal should be 5
	 * @return
	 */
	public int getAmount();
	
	/**
	 * [Getter] Decimal part of the product
	 * mainly used for 5ct (decimal) and 1€ (integer) 
	 * Mapping to real EUR value: e.g. a Snickers has a price of 1.05 €
	 * 
	 * Means amount should be 1
	 * and amountDecimal should be 5
	 * @return
	 */
	public int getAmountDecimal();
	
	/**
	 * [Getter] Image URL for the product
	 * @return
	 */
	public String getImageUrl();

	/**
	 * Always builds BCVendingMachineProductImpl, so any parcel read through this must have been
	 * written by that class.
	 */
	public static final Parcelable.Creator<BCVendingMachineProduct> CREATOR = new Parcelable.Creator<BCVendingMachineProduct>() {

		@Override
		public BCVendingMachineProduct createFromParcel(Parcel source) {
			return new BCVendingMachineProductImpl(source);
		}

		@Override
		public BCVendingMachineProduct[] newArray(int size) {
			return new BCVendingMachineProduct[size];
		}

	};

}
