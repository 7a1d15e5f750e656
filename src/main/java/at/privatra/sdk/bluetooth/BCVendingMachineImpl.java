/*
 * Represents one vending machine found over Bluetooth and connects it to the SDK's Bluetooth
 * manager singleton. An instance is built either from a server JSON record or from a Parcel, and
 * the package fills its session, payment and product fields through the protected setters. connect
 * registers this instance as the manager's internal callback and then asks the manager to connect.
 * The manager's notifications are then passed on to the connection and product callbacks, which
 * are static and so shared by every instance. writeToParcel and the Parcel constructor must handle
 * the fields in the same order.
 */
package at.privatra.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import at.privatra.sdk.core.BCDateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class BCVendingMachineImpl implements BCVendingMachine, BCBluetoothManagerImpl.BCBluetoothManagerCallbackInternal, Parcelable {

	private int machineId;
	private int merchantId;	
	private int sessionNumber;
	private int amount;
	
	private String name;
	private String branch;
	private String currency;
	private String merchant;
	private String transactionId;
	private String token;
	private String serverAddress;
	
	private byte[] sessionKey;
	protected byte[] abortPayload;
	private int rssi;
	
	private Date createdAt;
	private Date updatedAt;
	
	private BluetoothDevice bluetoothDevice;
	
	private List<BCVendingMachineProduct> products;

	private boolean sessionActive;
	private BCVendingMachineState state;
	
	/**
	 * Both callbacks are static, so calling a setter on any instance replaces the callback that
	 * every instance uses when it forwards manager notifications.
	 */
	private static BCVendingMachineConnectionCallback connectionCallback;
	private static BCVendingMachineProductCallback productCallback;
	
	public BCVendingMachineImpl() {
	}
	
	/**
	 * Copies the given implementations into a new list typed by the interface, so later changes to
	 * the caller's list do not show here; a null argument makes addAll throw NullPointerException.
	 */
	protected void setProducts(List<BCVendingMachineProductImpl> products) {
		this.products = new ArrayList<BCVendingMachineProduct>();
		this.products.addAll(products);
	}

	protected void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setAmount(int amount) {
		this.amount = amount;
	}

	protected void setCurrency(String currency) {
		this.currency = currency;
	}
	
	protected void setToken(String token) {
		this.token = token;
	}
	
	protected String getTransactionId() {
		return this.transactionId;
	}
	
	protected void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	protected boolean isSessionActive() {
		return this.sessionActive;
	}

	protected void setSessionActive(boolean active) {
		this.sessionActive = active;
	}
	
	protected void setState(BCVendingMachineState state) {
		this.state = state;
	}
	
	protected BluetoothDevice getBluetoothDevice() {
		return this.bluetoothDevice;
	}
	
	protected void setBluetoothDevice(BluetoothDevice device) {
		this.bluetoothDevice = device;
	}
	
	protected void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	protected byte[] getSessionKey() {
		return this.sessionKey;
	}
	
	protected void setSessionNumber(int sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	protected String getServerAddress() {
		return this.serverAddress;
	}

	/**
	 * isNull is true both for a missing key and for an explicit JSON null, so every field is
	 * optional: absent ints stay 0 and absent strings and dates stay null. For example, {"id":7}
	 * with id "abc" yields machineId 7 and name "abc".
	 */
	public BCVendingMachineImpl(String id, JSONObject jsonObject) throws JSONException {

		// Get the server data if available
		if(false==jsonObject.isNull("id")){
			int mIds = jsonObject.getInt("id");
			this.machineId = mIds;
		}

		if (false == jsonObject.isNull("name")) {
			String name = jsonObject.getString("name");
			this.name = name;
		} else {
			// Because name is always set here, getName's fallback to the Bluetooth device name
			// never applies to machines built from JSON.
			this.name = (null==id) ?  "Unnamed" : id;
		}

		if (false == jsonObject.isNull("created_at")) {
			this.createdAt = BCDateTimeUtil.dateFromString(jsonObject.getString("created_at"), BCDateTimeUtil.DATE_FORMAT_LONG);
		}
		if (false == jsonObject.isNull("updated_at")) {
			this.updatedAt = BCDateTimeUtil.dateFromString(jsonObject.getString("updated_at"), BCDateTimeUtil.DATE_FORMAT_LONG);
		}
		if (false == jsonObject.isNull("merchant_id")) {
			int merchantIds = jsonObject.getInt("merchant_id");
			this.merchantId = merchantIds;
		}
		if (false == jsonObject.isNull("branch")) {
			String branch = jsonObject.getString("branch");
			this.branch = branch;
		}
	}

	/*
	 VENDING MACHINE INTERFACE IMPLEMENTATION
	 */

	@Override
	public void connect(String serverAddress) {
		this.serverAddress = serverAddress;
		// The internal callback is set before connectTo so that the connect result reaches this
		// instance; a later connect on another machine replaces it.
		BCBluetoothManager.Instance.getInstance().setInternalCallback(this);
		BCBluetoothManager.Instance.getInstance().connectTo(this);
	}


	@Override
	public void didConnectToVendingMachine(BCVendingMachineImpl machine, Exception exception) {
		// Check if this is the correct machine
		if(machine == this) {
			if(this.connectionCallback != null) {
				this.connectionCallback.didConnect(this, exception);
			}
		}
	}


	@Override
	public void didDisconnectFromVendingMachine(BCVendingMachineImpl machine, Exception exception) {
		// Check if this is the correct machine
		if(machine == this) {
			if(this.connectionCallback != null) {
				this.connectionCallback.didDisconnect(this, null);
			}
		}
	}


	@Override
	public List<BCVendingMachineProduct> getProducts() {
		return this.products;
	}


	@Override
	public void disconnect() {
		BCBluetoothManager.Instance.getInstance().cancelPendingConnect();
	}


	@Override
	public void didSelectProduct(BCVendingMachineProduct product) {
		// Passes the product to the shared manager; this class keeps no record of the selection.
		BCBluetoothManager.Instance.getInstance().startPurchase(product);
	}


	@Override
	public void requestPayment(Exception exception) {
		// Does nothing when no product callback is set, so the payment request is dropped without
		// notice.
		if(productCallback != null) {
			productCallback.requestPayment(this, exception);
		}
	}


	@Override
	public void cancelPayment() {
		// Only resolves the manager instance; no cancel action is sent
		BCBluetoothManager.Instance.getInstance();
	}

	@Override
	public void finalizePayment(String paymentId, String token) {
		BCBluetoothManager.Instance.getInstance().finalizePurchase(paymentId, token);
	}


	@Override
	public void didDropProduct(Exception exception) {
		// Like requestPayment, this only forwards to the shared product callback when one is
		// registered.
		if(productCallback!=null) {
			productCallback.didDropProduct(this, exception);
		}
	}


	@Override
	public void setConnectionCallback(
			BCVendingMachineConnectionCallback callback) {
		connectionCallback = callback;
	}


	@Override
	public void setProductCallback(BCVendingMachineProductCallback callback) {
		productCallback = callback;
	}

	/**
	 * Signal strength of the scan that found the machine.
	 */
	protected void setRssi(int rssi) {
		this.rssi = rssi;
	}
	
	@Override
	public String getName() {
		// Tries the stored name first, then the Bluetooth device name, then "Unnamed". For
		// example, a null name with a device named "VM-1" gives "VM-1".
		String displayName = name;
		if(displayName == null) {
			if(getSSID() != null) {
				displayName = getSSID();
			} else {
				displayName = "Unnamed";
			}
		}
		return displayName;
	}


	@Override
	public BCVendingMachineState getState() {
		return state;
	}


	@Override
	public String getMerchant() {
		return merchant;
	}


	@Override
	public int getAmount() {
		return amount;
	}


	@Override
	public String getCurrency() {
		return currency;
	}


	@Override
	public String getToken() {
		return token;
	}


	@Override
	public String getSSID() {
		// bluetoothDevice stays null until setBluetoothDevice is called, so callers of getSSID
		// must handle null.
		if(bluetoothDevice != null) {
			return bluetoothDevice.getName();			
		} else {
			return null;
		}
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields are written in a fixed order that the Parcel constructor reads back one by
		// one, so a new field must go at the same position in both.
		dest.writeInt(this.machineId);
		dest.writeString(this.name);
		dest.writeSerializable(this.createdAt);
		dest.writeSerializable(this.updatedAt);
		dest.writeInt(this.merchantId);
		dest.writeString(this.branch);
		dest.writeInt(this.sessionNumber);
		// writeTypedList writes each product through its own writeToParcel, and the constructor
		// rebuilds them as BCVendingMachineProductImpl.
		dest.writeTypedList(this.products);
		dest.writeParcelable(this.bluetoothDevice, flags);
		dest.writeByteArray(this.sessionKey);
		dest.writeByteArray(this.abortPayload);
		// The state is stored as the name of its enum constant, and a null state is written as a
		// null string so it reads back as null.
		dest.writeString(this.state == null ? null : this.state.name());
		dest.writeString(this.merchant);
		dest.writeInt(this.amount);
		dest.writeString(this.currency);
		dest.writeString(this.transactionId);
		dest.writeString(this.token);
		dest.writeString(this.serverAddress);
		// Parcel has no boolean write here, so the flag goes out as byte 1 or 0 and is read back
		// as true for any non-zero byte.
		dest.writeByte((byte) (this.sessionActive ? 1 : 0));
	}

	protected BCVendingMachineImpl(Parcel in) {
		this.machineId = in.readInt();
		this.name = in.readString();
		this.createdAt = (Date) in.readSerializable();
		this.updatedAt = (Date) in.readSerializable();
		this.merchantId = in.readInt();
		this.branch = in.readString();
		this.sessionNumber = in.readInt();
		this.products = in.createTypedArrayList(BCVendingMachineProductImpl.CREATOR);
		// The device is unmarshalled with the class loader of BluetoothDevice.
		this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
		this.sessionKey = in.createByteArray();
		this.abortPayload = in.createByteArray();
		String stateName = in.readString();
		// valueOf throws IllegalArgumentException if the stored name matches no constant of
		// BCVendingMachineState.
		this.state = stateName == null ? null : BCVendingMachineState.valueOf(stateName);
		this.merchant = in.readString();
		this.amount = in.readInt();
		this.currency = in.readString();
		this.transactionId = in.readString();
		this.token = in.readString();
		this.serverAddress = in.readString();
		this.sessionActive = in.readByte() != 0;
	}

}
