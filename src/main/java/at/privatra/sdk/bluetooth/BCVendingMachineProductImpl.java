package at.privatra.sdk.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product built from server JSON or from a parcel; there are no setters, so the fields stay as
 * built.
 */
class BCVendingMachineProductImpl implements BCVendingMachineProduct, Parcelable {

	private String name;
	
	private int uniqueId;
	private int amount;
	private int amountDecimal;
	
	private String imageUrl;
	
	/**
	 * Leaves ids and amounts at 0 and strings at null.
	 */
	protected BCVendingMachineProductImpl() {
	}
	
	/**
	 * [Getter] Unique ID of the vending machine product
	 * @return
	 */
	@Override
	public int getUniqueId() {
		return uniqueId;
	}
	
	/**
	 * [Getter] Name of the vending machine product
	 * @return
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * [Getter] Integer part of the price
	 * Mapping e.g. a 1.05€ product to 1€ 5ct:
	 * 	- amount = 1
	 * 	- amountDecimal = 5
	 * @return
	 */
	@Override
	public int getAmount() {
		return amount;
	}
	
	/**
	 * [Getter] Decimal part of the price
	 * Mapping e.g. a 1.05€ product to 1€ 5ct:
	 * 	- amount = 1
	 * 	- amountDecimal = 5
	 * @return
	 */
	@Override
	public int getAmountDecimal() {
		return amountDecimal;
	}
	
	/**
	 * [Getter] Link to image resource
	 * @return
	 */
	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order id, name, amount, amountDecimal, imageUrl must match the Parcel constructor
		// exactly.
		dest.writeInt(this.uniqueId);
		dest.writeString(this.name);
		dest.writeInt(this.amount);
		dest.writeInt(this.amountDecimal);
		dest.writeString(this.imageUrl);
	}

	/**
	 * Reads keys id, name, euro, euro_cent and image_url. A missing or null key leaves the field
	 * at 0 or null instead of throwing; a present key with the wrong type throws JSONException.
	 */
	protected BCVendingMachineProductImpl(JSONObject jsonObject) throws JSONException {
		if(jsonObject.isNull("id")==false){
			int uniqueId = jsonObject.getInt("id");
			this.uniqueId = uniqueId;
		}

		if(jsonObject.isNull("name")==false){
			String name = jsonObject.getString("name");
			this.name = name;
		}

		if(jsonObject.isNull("euro")==false){
			int euro = jsonObject.getInt("euro");
			this.amount = euro;
		}

		if(jsonObject.isNull("euro_cent")==false){
			int eurocent = jsonObject.getInt("euro_cent");
			// The cent value is stored as given, with no scaling or range check.
			this.amountDecimal = eurocent;
		}

		if(jsonObject.isNull("image_url")==false){
			String imageUrl = jsonObject.getString("image_url");
			this.imageUrl = imageUrl;
		}
	}

	protected BCVendingMachineProductImpl(Parcel in) {
		this.uniqueId = in.readInt();
		this.name = in.readString();
		this.amount = in.readInt();
		this.amountDecimal = in.readInt();
		this.imageUrl = in.readString();
	}

}
