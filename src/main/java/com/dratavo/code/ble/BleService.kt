/*
 * A bound service: onBind hands out LocalBinder, whose service property gives same-process clients
 * this instance so they can call connect, isChangeModeNeeded and writeCharacteristic directly.
 * connect opens the GATT client. The callback then asks for service discovery on connect, and once
 * services are known it sets connected and broadcasts. After that it chains notification setup and
 * the battery read, one request after another. Mode writes are confirmed in onCharacteristicWrite,
 * which records currentMode. bluetoothGatt, deviceAddress, connected, currentMode and batteryLevel
 * are shared between the public methods and the callback. close clears all of them except
 * batteryLevel, while a disconnect event clears the connection flags but keeps the GATT object.
 */
package com.dratavo.code.ble

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import java.util.UUID
import timber.log.Timber

/**
 * Keeps the GATT connection to the CMA device and turns its events into the ACTION_* broadcasts
 * that BleConnectionActivity listens for. The CMA profile: a mode characteristic written with one
 * byte (the BleMode ordinal), a moisture characteristic notifying the raw reading as a 16-bit
 * little-endian value, and the standard battery level characteristic.
 */
class BleService : Service() {
    companion object {
        const val ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED"
        const val ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED"
        const val ACTION_BATTERY_LEVEL_CHANGED = "ACTION_BATTERY_LEVEL_CHANGED"
        const val ACTION_CHARACTERISTIC_WRITE_COMPLETE = "ACTION_CHARACTERISTIC_WRITE_COMPLETE"
        const val ACTION_CHARACTERISTIC_WRITE_ERROR = "ACTION_CHARACTERISTIC_WRITE_ERROR"
        const val ACTION_MOISTURE_DATA_AVAILABLE = "ACTION_MOISTURE_DATA_AVAILABLE"
        const val MOISTURE_DATA = "MOISTURE_DATA"

        val CMA_SERVICE: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val CMA_MODE: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        val CMA_MOISTURE: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        /**
         * 0x180F and 0x2A19 are the Bluetooth SIG assigned numbers for the Battery Service and its
         * Battery Level characteristic.
         */
        val BATTERY_SERVICE: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        val BATTERY_LEVEL: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
        /**
         * 0x2902 is the standard Client Characteristic Configuration descriptor, written to switch
         * a characteristic's notifications on at the device.
         */
        val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    private var bluetoothGatt: BluetoothGatt? = null
    private var deviceAddress: String? = null
    private var connected = false
    /**
     * Null after close or a disconnect, so the first isChangeModeNeeded call after a
     * (re)connection always asks for a write.
     */
    private var currentMode: BleMode? = null

    /**
     * Stays 0 until the first battery read or notification and is set back to 0 on disconnect.
     */
    var batteryLevel: Int = 0
        private set

    inner class LocalBinder : Binder() {
        val service: BleService
            get() = this@BleService
    }

    private val localBinder = LocalBinder()

    override fun onBind(intent: Intent): IBinder {
        return localBinder
    }

    override fun onDestroy() {
        close()
        super.onDestroy()
    }

    /**
     * Starts a connection to the device at address; the result arrives as ACTION_GATT_CONNECTED.
     * Returns false when the address is not a Bluetooth address or Bluetooth is unavailable.
     */
    fun connect(address: String?): Boolean {
        Timber.d("address=$address, deviceAddress=$deviceAddress")

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // A null, malformed or unusable address is refused before any GATT state is touched.
        if (bluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false
        }

        val gatt = bluetoothGatt
        // The same address with a GATT object still open is reused: if already connected this
        // returns true at once, otherwise gatt.connect() reconnects the existing client.
        if (gatt != null && address == deviceAddress) {
            return connected || gatt.connect()
        }

        // A different address first closes the old client and resets its state, so at most one
        // GATT connection is held.
        close()
        deviceAddress = address
        // autoConnect is false, so this is a direct connection attempt; the return value only says
        // whether the client object was created, and the outcome arrives in
        // onConnectionStateChange.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback)
        return bluetoothGatt != null
    }

    fun isConnected(): Boolean {
        return connected
    }

    /**
     * A moisture request always needs a write (each write asks for a new reading); a LED mode
     * only when the device is in another mode.
     */
    fun isChangeModeNeeded(bleMode: BleMode): Boolean {
        // Examples: with currentMode VSL, VSL gives false and UVL gives true; MOISTURE gives true
        // even when currentMode is already MOISTURE.
        return bleMode == BleMode.MOISTURE || bleMode != currentMode
    }

    fun writeCharacteristic(bleMode: BleMode) {
        Timber.d("bleMode=$bleMode")

        // Null when nothing is connected, services are not yet discovered, or the device lacks the
        // CMA service. This is reported through the same error broadcast as a failed write, so a
        // waiting screen always hears back.
        val characteristic = bluetoothGatt?.getService(CMA_SERVICE)?.getCharacteristic(CMA_MODE)
        if (characteristic == null) {
            sendBroadcast(Intent(ACTION_CHARACTERISTIC_WRITE_ERROR))
            return
        }

        // The byte sent is the enum position, MODE_OFF 0, VSL 1, UVL 2, MOISTURE 3, so reordering
        // BleMode changes what the device receives.
        characteristic.value = byteArrayOf(bleMode.ordinal.toByte())
        // A false return means the request was not started, so no onCharacteristicWrite will
        // follow and this broadcast is the only report.
        if (!bluetoothGatt!!.writeCharacteristic(characteristic)) {
            sendBroadcast(Intent(ACTION_CHARACTERISTIC_WRITE_ERROR))
        }
    }

    private fun close() {
        bluetoothGatt?.close()
        bluetoothGatt = null
        deviceAddress = null
        connected = false
        currentMode = null
    }

    private fun enableNotification(gatt: BluetoothGatt, serviceUuid: UUID, characteristicUuid: UUID): Boolean {
        // Returns false when the characteristic or its descriptor is missing or a step is refused;
        // the callers then move straight to the next step of the setup chain.
        val characteristic = gatt.getService(serviceUuid)?.getCharacteristic(characteristicUuid) ?: return false
        if (!gatt.setCharacteristicNotification(characteristic, true)) return false

        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) ?: return false
        // setCharacteristicNotification only enables delivery on the phone side; this descriptor
        // write turns notifications on at the device.
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        return gatt.writeDescriptor(descriptor)
    }

    private fun readBatteryLevel(gatt: BluetoothGatt) {
        // A device without the battery service gets no read, and batteryLevel keeps its value.
        gatt.getService(BATTERY_SERVICE)?.getCharacteristic(BATTERY_LEVEL)?.let { gatt.readCharacteristic(it) }
    }

    private fun updateBatteryLevel(characteristic: BluetoothGattCharacteristic) {
        // getIntValue returns null when the value has no byte; the level is then left unchanged
        // and nothing is broadcast.
        batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) ?: return
        Timber.d("batteryLevel=$batteryLevel")
        sendBroadcast(Intent(ACTION_BATTERY_LEVEL_CHANGED))
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Timber.d("status=$status, newState=$newState")

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // connected is not set here; it waits for onServicesDiscovered, so writes are only
                // attempted once characteristics can be found.
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // bluetoothGatt and deviceAddress are kept, so a later connect with the same
                // address can reconnect through gatt.connect().
                connected = false
                currentMode = null
                batteryLevel = 0
                sendBroadcast(Intent(ACTION_GATT_DISCONNECTED))
            }
        }

        // The device counts as connected once its services are known, so that writes can follow.
        // GATT runs one request at a time: the moisture notification is enabled first, then the
        // battery one (onDescriptorWrite), then the battery level is read.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Timber.d("status=$status")
            // On a failed discovery, connected stays false and no broadcast is sent.
            if (status != BluetoothGatt.GATT_SUCCESS) return

            connected = true
            sendBroadcast(Intent(ACTION_GATT_CONNECTED))

            // Each step either starts a descriptor write, and continues in onDescriptorWrite, or
            // falls through at once to the next step, so the battery read happens however many
            // notifications could be enabled.
            if (!enableNotification(gatt, CMA_SERVICE, CMA_MOISTURE)) {
                if (!enableNotification(gatt, BATTERY_SERVICE, BATTERY_LEVEL)) readBatteryLevel(gatt)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // The chain continues whatever the write status was, so a refused descriptor still
            // leads on to the battery step.
            when (descriptor.characteristic.uuid) {
                CMA_MOISTURE -> if (!enableNotification(gatt, BATTERY_SERVICE, BATTERY_LEVEL)) readBatteryLevel(gatt)
                BATTERY_LEVEL -> readBatteryLevel(gatt)
            }
        }

        @Deprecated("Deprecated in API 33")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.uuid == BATTERY_LEVEL) {
                updateBatteryLevel(characteristic)
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            Timber.d("uuid=${characteristic.uuid}, status=$status")
            if (characteristic.uuid != CMA_MODE) return

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // currentMode takes the byte that was actually written, so it only changes after
                // the device confirms. Byte 2 gives UVL; a missing or out-of-range byte gives
                // null, which makes the next isChangeModeNeeded call return true.
                currentMode = BleMode.values().getOrNull(characteristic.value?.firstOrNull()?.toInt() ?: -1)
                sendBroadcast(Intent(ACTION_CHARACTERISTIC_WRITE_COMPLETE))
            } else {
                sendBroadcast(Intent(ACTION_CHARACTERISTIC_WRITE_ERROR))
            }
        }

        @Deprecated("Deprecated in API 33")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            when (characteristic.uuid) {
                CMA_MOISTURE -> {
                    // FORMAT_UINT16 reads two bytes little-endian from offset 0; bytes 0x34 0x12
                    // give 0x1234 = 4660. A value shorter than two bytes yields null and is
                    // dropped.
                    val moistureData = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0) ?: return
                    Timber.d("moistureData=$moistureData")
                    sendBroadcast(Intent(ACTION_MOISTURE_DATA_AVAILABLE).putExtra(MOISTURE_DATA, moistureData))
                }
                // Battery notifications go through the same update as the initial read.
                BATTERY_LEVEL -> updateBatteryLevel(characteristic)
            }
        }
    }
}
