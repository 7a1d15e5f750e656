// Stand-in for a BlueBuy vending machine, a Bluetooth LE device (stubs/robolectric), installed in
// Robolectric's Bluetooth shadows together with ShadowVendingMachineGatt. It advertises under its
// name, serves the GATT service 0000ffe0 with the characteristic 0000ffe1, reads the frames the app
// writes and answers them with notifications of at most 20 bytes, as the SDK expects a machine to:
// - a machine named "bf..." talks through the BlueBuy API (stubs/servers/bluebuy): it answers the
//   handshake with its welcome packet, and a vend command with the vend result; a product chosen on
//   its keypad is sent as a frame too;
// - a machine named "BB..." runs the session itself: a Diffie-Hellman key exchange (frames 0x70 and
//   0x71), then it reads the AES-encrypted barcode (0x72) and answers with an encrypted vend
//   response (0x73) or, when given an error code, an encrypted error (0x74).
package at.privatra.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import bluebuy.BlueBuyServer;

public class VendingMachineStandIn {

    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final Map<String, VendingMachineStandIn> MACHINES = new HashMap<>();

    private final BluetoothDevice device;
    private final String name;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private byte[] sessionKey;
    private int errorCode = -1;
    private int vended;

    private VendingMachineStandIn(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
    }

    /** A machine with this address and name, in reach of the adapter. */
    public static VendingMachineStandIn install(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        VendingMachineStandIn machine = new VendingMachineStandIn(device, name);
        shadowDevice.setGattConnectionInterceptor(machine::onConnect);
        MACHINES.put(address, machine);
        return machine;
    }

    /** A "BB" machine answers the barcode with this error code instead of vending. */
    public void failWith(int errorCode) {
        this.errorCode = errorCode;
    }

    /** A customer picks the product on a "bf" machine's keypad. */
    public void choose(int productId) {
        notify(BlueBuyServer.frame("SELECT " + productId + " " + name));
    }

    /** How many products the machine has dropped. */
    public int getVended() {
        return vended;
    }

    /** Shows the machine to the scans that start from now on. */
    public void advertise(BluetoothAdapter adapter, int rssi) {
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, rssi, System.nanoTime()));
    }

    private void onConnect(BluetoothGatt gatt) {
        this.gatt = gatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(NOTIFICATION_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.setValue(name.getBytes(StandardCharsets.US_ASCII));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(characteristic);
        ShadowVendingMachineGatt.later(() -> shadowGatt.notifyConnection(device.getAddress()));
    }

    /** Bytes that the app wrote to the machine's characteristic. */
    static void receive(BluetoothGatt gatt, byte[] chunk) {
        VendingMachineStandIn machine = MACHINES.get(gatt.getDevice().getAddress());
        if (machine != null) {
            machine.received.write(chunk, 0, chunk.length);
            byte[] data = machine.received.toByteArray();
            if (data.length > 1 && data[data.length - 1] == 3 && data[data.length - 2] != 0x10) {
                machine.received.reset();
                machine.onFrame(data);
            }
        }
    }

    private void onFrame(byte[] frame) {
        if (name.startsWith("BB")) {
            onSecureFrame(frame);
            return;
        }
        String[] words = BlueBuyServer.text(frame).split(" ");
        switch (words[0]) {
            case "HELLO":
                notify(BlueBuyServer.frame("WELCOME " + words[1] + " " + UUID.randomUUID()));
                break;
            case "VEND":
                vended++;
                notify(BlueBuyServer.frame("VENDED " + words[1] + " " + words[2]));
                break;
            default:
                // END and ABORT close the session; nothing to answer
                break;
        }
    }

    private void onSecureFrame(byte[] frame) {
        try {
            if (frame[1] == 0x70) {
                // CRYPTO_REQUEST: STX, id, length, escaped (flag, public key), checksum, ETX
                byte[] request = unescape(Arrays.copyOfRange(frame, 3, frame.length - 3));
                BCBluetoothDHKeyPair keyPair = new BCBluetoothDHKeyPair(DHGroup.GROUP_5);
                sessionKey = MessageDigest.getInstance("SHA-256")
                        .digest(keyPair.computeSharedSecret(Arrays.copyOfRange(request, 1, request.length)));
                // CRYPTO_RESPONSE: STX, id, two length bytes, escaped public key, checksum, ETX
                byte[] publicKey = escape(keyPair.getPublicKeyBytes());
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                response.write(new byte[]{2, 0x71, (byte) (publicKey.length >> 8), (byte) publicKey.length});
                response.write(publicKey);
                response.write(new byte[]{0, 0, 3});
                notify(response.toByteArray());
            } else if (frame[1] != 0x65 && sessionKey != null) {
                byte[] cipherFrame = unescape(Arrays.copyOfRange(frame, 1, frame.length - 1));
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"),
                        new IvParameterSpec(Arrays.copyOfRange(cipherFrame, 0, 16)));
                byte[] clear = cipher.doFinal(cipherFrame, 16, cipherFrame.length - 16);
                if (clear[1] == 0x72) {
                    // BARCODE_TRANSFER: vend, or report the error
                    byte[] answer;
                    if (errorCode >= 0) {
                        answer = new byte[]{2, 0x74, 0, (byte) errorCode, 0, 0, 3};
                    } else {
                        vended++;
                        byte[] merchant = name.getBytes(StandardCharsets.US_ASCII);
                        answer = new byte[merchant.length + 9];
                        answer[0] = 2;
                        answer[1] = 0x73;
                        answer[3] = 2;
                        answer[4] = 50;
                        System.arraycopy(merchant, 0, answer, 6, merchant.length);
                        answer[answer.length - 1] = 3;
                    }
                    notify(encrypt(answer));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-CBC with a random IV, zero padded: STX, escaped (IV, cipher text), ETX. */
    private byte[] encrypt(byte[] clear) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(Arrays.copyOf(clear, (clear.length + 15) / 16 * 16));
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(2);
        frame.write(escape(iv));
        frame.write(escape(cipherText));
        frame.write(3);
        return frame.toByteArray();
    }

    private static byte[] escape(byte[] data) {
        ByteArrayOutputStream escaped = new ByteArrayOutputStream();
        for (byte b : data) {
            if (b == 2 || b == 3 || b == 0x10) {
                escaped.write(0x10);
            }
            escaped.write(b);
        }
        return escaped.toByteArray();
    }

    private static byte[] unescape(byte[] data) {
        ByteArrayOutputStream clear = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x10 && i + 1 < data.length) {
                i++;
            }
            clear.write(data[i]);
        }
        return clear.toByteArray();
    }

    /** Sends a frame to the app as notifications of at most 20 bytes. */
    private void notify(byte[] frame) {
        for (int start = 0; start < frame.length; start += 20) {
            byte[] chunk = Arrays.copyOfRange(frame, start, Math.min(frame.length, start + 20));
            ShadowVendingMachineGatt.later(() -> {
                characteristic.setValue(chunk);
                ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
                // Delivered whether or not the app enabled notifications; a real device notifies
                // only after its client configuration descriptor is written.
                shadowGatt.getGattCallback().onCharacteristicChanged(gatt, characteristic);
            });
        }
    }
}
