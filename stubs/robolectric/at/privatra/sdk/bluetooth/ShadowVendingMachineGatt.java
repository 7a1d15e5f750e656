// Part of the vending machine stand-in (stubs/robolectric): Robolectric's GATT client shadow
// answers each request at once, inside the call; a phone's Bluetooth stack answers later, on its
// own. This shadow posts the answers to the main looper, as they arrive on a phone, and hands what
// the app writes to the machine.
package at.privatra.sdk.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowVendingMachineGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    static void later(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        later(() -> ShadowVendingMachineGatt.super.discoverServices());
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Always true here; a phone's stack returns false while another request is still pending.
        later(() -> ShadowVendingMachineGatt.super.readCharacteristic(characteristic));
        return true;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        later(() -> ShadowVendingMachineGatt.super.writeDescriptor(descriptor));
        return true;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        VendingMachineStandIn.receive(gatt, characteristic.getValue());
        later(() -> ShadowVendingMachineGatt.super.writeCharacteristic(characteristic));
        return true;
    }
}
