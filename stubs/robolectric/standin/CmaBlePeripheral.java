// Stand-in for the CMA handheld's Bluetooth LE peripheral, which is not available here; the device
// is not rebuilt. It is played through Robolectric's Bluetooth shadows (so it is compiled with the
// tests and the launcher, not with the app): install() switches Bluetooth on, advertises the
// device under the name NAME every second to the running LE scans, and answers a GATT connection
// with this profile:
//   SERVICE / MODE      write, one byte: the app's BleMode ordinal (0 off, 1 VSL, 2 UVL, 3 moisture);
//                       a moisture write is followed by a MOISTURE notification.
//   SERVICE / MOISTURE  notify, the raw moisture reading as two bytes, little-endian.
//   BATTERY_SERVICE / BATTERY_LEVEL  read and notify, one byte: the battery level in percent,
//                       also notified once after service discovery.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class CmaBlePeripheral {

    public static final String NAME = "CMA-STANDIN";
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID MODE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID MOISTURE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MOISTURE_MODE = 3;
    private static final int BATTERY_PERCENT = 80;
    private static final long ADVERTISING_INTERVAL = 1000L;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Random random = new Random();

    private CmaBlePeripheral() {}

    public static void install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(CmaBlePeripheral::connect);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
                    scan.onLeScan(device, -50, new byte[0]);
                }
                handler.postDelayed(this, ADVERTISING_INTERVAL);
            }
        });
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static void connect(BluetoothGatt gatt) {
        BluetoothGattService cma = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic mode = characteristic(cma, MODE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ);
        BluetoothGattCharacteristic moisture = characteristic(cma, MOISTURE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic battery = characteristic(batteryService, BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        battery.setValue(new byte[] {(byte) BATTERY_PERCENT});
        shadowOf(gatt).addDiscoverableService(cma);
        shadowOf(gatt).addDiscoverableService(batteryService);
        shadowOf(gatt).allowCharacteristicNotification(moisture);
        shadowOf(gatt).allowCharacteristicNotification(battery);

        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
                handler.postDelayed(() -> notify(g, battery, battery.getValue()), ADVERTISING_INTERVAL);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(g, c, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                byte[] value = c.getValue();
                if (MODE.equals(c.getUuid()) && value != null && value.length > 0 && value[0] == MOISTURE_MODE) {
                    int reading = 1000 + random.nextInt(14000);
                    handler.postDelayed(() -> notify(g, moisture, new byte[] {(byte) reading, (byte) (reading >> 8)}), 500L);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            private void notify(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                if (shadowOf(g).isConnected()) {
                    c.setValue(value);
                    app.onCharacteristicChanged(g, c, value);
                }
            }
        });
        handler.post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
    }
}
