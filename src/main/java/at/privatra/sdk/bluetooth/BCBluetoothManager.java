package at.privatra.sdk.bluetooth;

import android.content.Context;
import android.util.Log;

import java.util.List;

public interface BCBluetoothManager {
  boolean hardwareSupportsBluetooth();

  void setCallback(BCBluetoothManagerCallback callback);

  void startScanForVendingMachines();

  void stopScanForVendingMachines();

  /**
   * An interface that defines methods that will be called when requested by the Bluetooth manager
   */
  interface BCBluetoothManagerCallback {
    /**
     * Called when a specific vending machine was found in the course of a scan
     *
     * @param vendingMachine the vending machine that was found
     */
    void didFindVendingMachine(BCVendingMachine vendingMachine);

    /**
     * Called when a currently running scan is finished
     *
     * @param vendingMachines all vending machines discovered during the scan
     * @param e exception during the scan
     */
    void didFinishScanForVendingMachines(List<BCVendingMachine> vendingMachines, Exception e);

    /**
     * Called when permissions needed for Bluetooth are missing
     *
     * @param requiredPermissions the missing permissions
     */
    void onBluetoothPermissionMissing(String[] requiredPermissions);
  }

  enum Environment {
    PRODUCTION,
    SANDBOX,
    STAGING;

    /**
     * URLs are string resources, so a Context is needed to resolve them.
     */
    protected String getRestRootUrl(Context context) {
      switch (this) {
        case PRODUCTION:
          return context.getString(R.string.privatra_sdk_bluetooth_rest_root_url_production);
        case SANDBOX:
          return context.getString(R.string.privatra_sdk_bluetooth_rest_root_url_sandbox);
        case STAGING:
          return context.getString(R.string.privatra_sdk_bluetooth_rest_root_url_staging);
        // Not reachable with the three current constants. A constant added later without its own
        // case gets the production URL.
        default:
          return context.getString(R.string.privatra_sdk_bluetooth_rest_root_url_production);
      }
    }

    /**
     * Only SANDBOX and STAGING log, at DEBUG. PRODUCTION falls through to the default.
     */
    protected int getLogLevel() {
      switch (this) {
        case SANDBOX:
          return Log.DEBUG;
        case STAGING:
          return Log.DEBUG;
        default:
          // above every Log priority, so nothing is logged
          return 9;
      }
    }
  }

  /** A static class that gets and initializes the Bluetooth manager instance */
  class Instance {

    /** Holds the singleton instance */
    private static BCBluetoothManagerImpl implInstance;

    /**
     * Returns the BCBluetoothManager instance (requires initialization!)
     *
     * @return BCBluetoothManager instance
     */
    public static BCBluetoothManager get() {

      BCBluetoothManagerImpl instance = getInstance();

      // Throws until initialize has marked the instance as initialized, so callers must run one of
      // the init overloads first. Calling getInstance alone does not count.
      if (!instance.isInitialized())
        throw new RuntimeException(
            "BCBluetoothManager is not initialized! Call build(Context, Environment) first.");

      return instance;
    }

    /** Returns the BCBluetoothManager instance (and possibly creates it) */
    protected static BCBluetoothManagerImpl getInstance() {

      // The instance is created on first use and reused afterwards, so a later init call sets up
      // the same object again rather than making a new one.
      if (implInstance == null) {
        implInstance = new BCBluetoothManagerImpl();
      }

      return implInstance;
    }

    /**
     * Build a Bluetooth manager
     *
     * @param context android context
     * @param environment backend environment
     * @return the BCBluetoothManager instance
     */
    public static BCBluetoothManager init(Context context, Environment environment) {
      BCBluetoothManagerImpl instance = getInstance();
      // Passes null as the prefix. Only the three-argument overload can supply a custom prefix.
      instance.initialize(context, environment, null);
      return instance;
    }

    /**
     * Build a Bluetooth manager
     *
     * @param context android context
     * @param environment backend environment
     * @param customEnvironmentPrefix a custom prefix under which the endpoint is located
     * @return the BCBluetoothManager instance
     */
    public static BCBluetoothManager init(
        Context context, Environment environment, String customEnvironmentPrefix) {
      BCBluetoothManagerImpl instance = getInstance();
      instance.initialize(context, environment, customEnvironmentPrefix);
      return instance;
    }
  }
}
