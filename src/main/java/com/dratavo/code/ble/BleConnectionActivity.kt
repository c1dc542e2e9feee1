/*
 * An abstract base screen that binds to BleService, scans for nearby BLE devices, connects to one,
 * and reports connection, scan end, write completion and moisture readings to subclasses through
 * open hooks. onInit binds the service and registers one broadcast receiver. The service
 * connection then tries the saved address, and the receiver turns service and adapter broadcasts
 * into icon updates and hook calls. scanForDevice asks for Bluetooth to be enabled when it is off;
 * startBleScan collects matching devices until stopBleScanRunnable shows either the discovered
 * list or the turn-on prompt. The scan callback, the dialogs and the receiver share deviceList,
 * isDeviceScanStarted and mustPairWithADevice, and onDestroy undoes the receiver, a running scan
 * and the binding.
 */
package com.dratavo.code.ble

import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView

import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref

import timber.log.Timber

abstract class BleConnectionActivity : BaseActivity() {
    companion object {
        /**
         * Request code that onActivityResult matches to recognise the result of the
         * enable-Bluetooth prompt.
         */
        const val REQUEST_ENABLE_BT = 10001
        /**
         * Scan length in milliseconds: 10 * 1000 = 10000, so stopBleScanRunnable fires ten seconds
         * after startBleScan posts it.
         */
        const val BLE_SCAN_TIMEOUT = 10 * 1000L
    }

    private val className = javaClass.simpleName
    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Holds bindService's return value; onDestroy unbinds only when it is true.
     */
    private var isBleServiceBound = false
    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected or onDestroy, so
     * every use checks it first.
     */
    private var bleService: BleService? = null
    /**
     * Devices from the current scan, at most one per address; cleared when each scan starts and
     * handed to the list adapter, which the discovered-devices dialog shows.
     */
    private val deviceList = ArrayList<BluetoothDevice>()
    private val handler = Handler()
    private lateinit var scanningForDeviceDialog: Dialog
    private lateinit var discoveredDevicesDialog: Dialog
    protected lateinit var turnOnDeviceDialog: Dialog
    /**
     * True from the moment startBleScan starts a scan until stopBleScan; it blocks a second scan
     * and tells onDestroy whether one must be cancelled.
     */
    private var isDeviceScanStarted = false
    /**
     * When a subclass sets this, both Cancel buttons do nothing and a GATT connection no longer
     * cancels a running scan.
     */
    protected var mustPairWithADevice = false
    /**
     * Set when the enable prompt is shown; while set, scanForDevice does not reopen the prompt,
     * and the ACTION_STATE_CHANGED branch starts the scan once the adapter reports STATE_ON.
     */
    private var isWaitingForBleAdapterStateOn = false
    /**
     * The lateinit dialogs must be assigned here before any scan, timeout or GATT broadcast
     * dismisses or shows them.
     */
    override fun onInit() {
        Timber.d("className=$className")

        // Keep the screen on.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        // Connect to BLE service.
        val intent = Intent(this, BleService::class.java)
        // The return value only says whether binding started; the BleService instance arrives
        // later in onServiceConnected.
        isBleServiceBound = bindService(intent, bleServiceConnection, BIND_AUTO_CREATE)

        Timber.d("isBleServiceBound=$isBleServiceBound")

        // Register receiver to handle BLE events later on.
        val intentFilter = getGattIntentFilter()
        // Adapter on/off changes share this receiver so that a scan can resume after the user
        // enables Bluetooth.
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to this
        // app's own and system broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(broadcastReceiver, intentFilter)
        }

        setupBleIconListener()
        setupScanningForDeviceDialog()
        setupDiscoveredDevicesDialog()
        setupTurnOnDeviceDialog()
    }

    override fun onStart() {
        Timber.d("className=$className")
        super.onStart()
    }

    override fun onResume() {
        Timber.d("className=$className")
        super.onResume()
    }

    override fun onPause() {
        Timber.d("className=$className")
        super.onPause()
    }

    override fun onStop() {
        Timber.d("className=$className")
        super.onStop()
    }

    /**
     * Subclasses override this to add actions. The base filter holds only three actions, so the
     * write and moisture branches of the receiver run only if an override adds those exact
     * strings.
     */
    protected open fun getGattIntentFilter(): IntentFilter {
        Timber.d("className=$className")

        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_GATT_CONNECTED")
        intentFilter.addAction("ACTION_GATT_DISCONNECTED")
        intentFilter.addAction("ACTION_BATTERY_LEVEL_CHANGED")

        return intentFilter
    }

    /**
     * Public entry point, also used by the BLE icon. With Bluetooth off, the first call shows the
     * system prompt and later calls do nothing until it is answered; with Bluetooth on, the scan
     * starts directly.
     */
    fun scanForDevice() {
        Timber.d("className=$className, bluetoothAdapter.isEnabled=${bluetoothAdapter.isEnabled}, isWaitingForBleAdapterStateOn=$isWaitingForBleAdapterStateOn")

        if (!bluetoothAdapter.isEnabled) {
            if (!isWaitingForBleAdapterStateOn) {
                isWaitingForBleAdapterStateOn = true
                askPermissionToEnableBluetooth()
            }
        } else {
            startBleScan()
        }
    }

    private fun askPermissionToEnableBluetooth() {
        Timber.d("className=$className")
        // The answer comes back to onActivityResult under REQUEST_ENABLE_BT.
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("className=$className")
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_ENABLE_BT) {
            // We get here when the user either accepts or declines, so we need to check.
            if (resultCode != Activity.RESULT_OK) {
                // A declined request is not asked again until the user starts another scan.
                isWaitingForBleAdapterStateOn = false
            }

            //waiting is done by broadcastReceiver(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
    }

    /**
     * Does nothing when already connected or already scanning. If
     * SharedData.shouldRequestDeviceTurnOn is set, the turn-on dialog is shown once instead; the
     * flag is cleared first, so the dialog's Done button, which calls back here, then starts a
     * real scan.
     */
    private fun startBleScan() {
        Timber.d("className=$className")

        if (isBleConnected()) return

        if (!isDeviceScanStarted) {
            if (SharedData.shouldRequestDeviceTurnOn) {
                SharedData.shouldRequestDeviceTurnOn = false
                showDialog(turnOnDeviceDialog)

            } else {
                isDeviceScanStarted = true
                // Clearing keeps devices from an earlier scan out of the list that the timeout
                // will show.
                deviceList.clear()

                //Show scanning for device dialog
                Timber.d("Showing user that scanning is ongoing...")
                showDialog(scanningForDeviceDialog)

                //Set a timer to stop scan automatically
                handler.postDelayed(stopBleScanRunnable, BLE_SCAN_TIMEOUT)

                //Start scan
                Timber.d("className=$className, Starting BLE scan...")

                // Each advertisement found is delivered to bleScanCallback until stopLeScan is
                // called with the same callback.
                bluetoothAdapter.startLeScan(bleScanCallback)
            }
        }
    }

    /**
     * Stops scanning and hides the progress dialog but leaves the timeout runnable posted; callers
     * that end a scan early use cancelBleScan instead.
     */
    private fun stopBleScan() {
        Timber.d("className=$className")

        isDeviceScanStarted = false

        //Dismiss scanning for device dialog
        scanningForDeviceDialog.dismiss()

        //Stop scan
        bluetoothAdapter.stopLeScan(bleScanCallback)
    }

    /**
     * Used when a scan ends early. The pending timeout runnable is removed, so it cannot later
     * stop a scan that is no longer running or open a dialog after the scan is over. Only the
     * user's cancel reports onBleScanCompleted; a connection reports onBleConnected.
     */
    private fun cancelBleScan() {
        Timber.d("className=$className")

        //Stop scan
        stopBleScan()

        //Cancel runnable
        handler.removeCallbacks(stopBleScanRunnable)
    }

    private fun setupBleIconListener() {
        Timber.d("className=$className")

        // Screens without this view get null and keep no icon listener.
        val imgBleConnectionState = findViewById<ImageView>(com.dratavo.kiosk.myskin.R.id.imgBleConnectionState) ?: return

        imgBleConnectionState.visibility = View.VISIBLE
        imgBleConnectionState.setOnClickListener {
            scanForDevice()
        }
    }

    /**
     * Chooses the icon from isBleConnected, then refreshes the battery level; a missing icon view
     * is skipped through the safe calls.
     */
    private fun updateBleIcon() {
        Timber.d("className=$className")

        val imgBleConnectionState = findViewById<ImageView>(com.dratavo.kiosk.myskin.R.id.imgBleConnectionState)

        if (isBleConnected()) {
            //Update ble connected icon
            imgBleConnectionState?.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.ble_connected))
        } else {
            //Update ble disconnected icon
            imgBleConnectionState?.setImageBitmap(BitmapFactory.decodeResource(resources, R.drawable.ble_disconnected))
        }

        updateBleBatteryLevel()
    }

    private fun updateBleBatteryLevel() {
        Timber.d("className=$className")

        // A broadcast can arrive before onServiceConnected; with no service yet there is no level.
        val batteryLevel = bleService?.batteryLevel ?: return
        updateDeviceBatteryLevel(batteryLevel)
    }

    /**
     * The dialog is not cancelable, so back press or an outside touch cannot hide it. It closes
     * only through Cancel, the timeout, a connection or onDestroy.
     */
    private fun setupScanningForDeviceDialog() {
        Timber.d("className=$className")

        scanningForDeviceDialog = Dialog(this)
        scanningForDeviceDialog.setContentView(R.layout.scanning_for_device_dialog)

        val window = scanningForDeviceDialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        scanningForDeviceDialog.setCancelable(false)

        val imgDevice = scanningForDeviceDialog.findViewById<ImageView>(R.id.imgDevice)
        imgDevice.setImageResource(R.drawable.scan_cma)

        val btnCancel = scanningForDeviceDialog.findViewById<Button>(com.dratavo.kiosk.myskin.R.id.btnCancel)
        val lottieAnimationView = scanningForDeviceDialog.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        lottieAnimationView.setAnimation("bluetooth_connect.json")
        lottieAnimationView.playAnimation()

        // Cancel stops the scan and removes the timeout before telling the subclass, so neither
        // the list nor the turn-on prompt appears afterwards.
        btnCancel.setOnClickListener {
            if (!mustPairWithADevice) {
                Timber.d("Canceling BLE scan (on user request)...")
                cancelBleScan()
                onBleScanCompleted()
            }
        }
    }

    /**
     * This dialog keeps the default cancelable setting, so closing it with back press dismisses it
     * without calling onBleScanCompleted.
     */
    private fun setupDiscoveredDevicesDialog() {
        Timber.d("className=$className")

        discoveredDevicesDialog = Dialog(this)
        discoveredDevicesDialog.setContentView(R.layout.discovered_devices_dialog)

        val window = discoveredDevicesDialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnCancel = discoveredDevicesDialog.findViewById<Button>(com.dratavo.kiosk.myskin.R.id.btnCancel)
        btnCancel.setOnClickListener {
            if (!mustPairWithADevice) {
                discoveredDevicesDialog.dismiss()
                onBleScanCompleted()
            }
        }

        val customAdapter = DiscoveredBleListAdapter(this)
        customAdapter.setDataSetList(deviceList)

        val deviceListView = discoveredDevicesDialog.findViewById<ListView>(R.id.deviceListView)
        deviceListView.adapter = customAdapter
        deviceListView.onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            val bleDevice = deviceList[position]
            Timber.d("bleService=$bleService, bleDevice=$bleDevice")

            if (bleService != null) {
                // True only means the connect was initiated; the outcome arrives later as a GATT
                // broadcast.
                if (bleService!!.connect(bleDevice.address)) {
                    Timber.d("Successfully initiated connect.")

                    //Save paired macaddress and BLE ID to sharepref
                    SharedPref.cmaPairedMacAddress = bleDevice.address
                    // The saved address lets onServiceConnected and later scans reconnect to this
                    // device without showing the list.
                    SharedPref.cmaPairedBleId = bleDevice.name

                    // onBleConnected follows once GATT reports the connection (ACTION_GATT_CONNECTED).
                    discoveredDevicesDialog.dismiss()
                    return@OnItemClickListener
                } else {
                    Timber.d("Unable to initiate connect.")
                }
            } else {
                Timber.d("Unable to initiate connect.")
            }

            // Reached only when no connect was initiated, so subclasses hear that the scan flow
            // ended without a device.
            onBleScanCompleted()
            discoveredDevicesDialog.dismiss()
        }
    }

    /**
     * Done calls startBleScan; the flag was cleared before this dialog was shown, so a scan starts
     * unless one is running or a device is connected.
     */
    private fun setupTurnOnDeviceDialog() {
        Timber.d("className=$className")

        val message = getString(R.string.turn_on_device)
        val positiveBtnText = getString(R.string.done)
        val negativeBtnText = getString(R.string.cancel)
        val onClickListenerPositiveBtn = View.OnClickListener {
            startBleScan()
        }

        turnOnDeviceDialog = MessageDialog(this, message, firstButtonText = positiveBtnText, secondButtonText = negativeBtnText, firstButtonOnClickListener = onClickListenerPositiveBtn)
    }

    /**
     * Skips showing while the activity is finishing, so a late timeout or broadcast does not open
     * a dialog on a closing screen.
     */
    override fun showDialog(dialog: Dialog) {
        Timber.d("className=$className")

        if (!isFinishing) dialog.show()
    }

    /**
     * Reports false while no service is bound; otherwise the service's own connection state
     * decides.
     */
    fun isBleConnected(): Boolean {
        Timber.d("className=$className")

        if (bleService == null) {
            return false
        } else {
            val isBleConnected = bleService!!.isConnected()
            Timber.d("return=$isBleConnected")
            return isBleConnected
        }
    }

    /**
     * Returns true only when the device is connected, the service says the mode must change, and a
     * write is issued. False means nothing was written, for example when the requested mode is
     * already set.
     */
    fun executeBleWrite(bleMode: BleMode): Boolean {
        Timber.d("className=" + className + ", bleMode=" + bleMode.name)

        if (!isBleConnected()) {
            return false
        }

        // The elvis return also covers the service being cleared between the two checks.
        val isChangeModeNeeded = bleService?.isChangeModeNeeded(bleMode) ?: return false

        if(!isChangeModeNeeded) {
            return false
        }

        bleService?.writeCharacteristic(bleMode)

        return true
    }

    /**
     * Runs after BLE_SCAN_TIMEOUT unless cancelBleScan removed it. For example, with two CMA
     * devices found, the list dialog opens with two rows; with none, the user is asked to turn the
     * device on.
     */
    private val stopBleScanRunnable = Runnable {
        Timber.d("className=$className, Stopping BLE scan (due to timeout)...")

        stopBleScan()

        if (deviceList.isEmpty()) {
            Timber.d("Instructing user to turn on device...")
            showDialog(turnOnDeviceDialog)
        } else {
            Timber.d("Showing list of discovered devices...")
            showDialog(discoveredDevicesDialog)
        }
    }

    /**
     * Ignores unnamed devices and names not starting with "CMA". A device at the saved address
     * ends the scan and connects at once; any other device is added once per address, so three
     * advertisements from one device give one row.
     */
    private val bleScanCallback = BluetoothAdapter.LeScanCallback { bluetoothDevice: BluetoothDevice, _: Int, _: ByteArray? ->
        Timber.d("className=$className, Found a BLE device: name=${bluetoothDevice.name}, address:${bluetoothDevice.address}")

        if(bluetoothDevice.name != null) {
            if(bluetoothDevice.name.startsWith("CMA")) {

                // Before the service is bound, even the saved device only goes into the list.
                if (bleService != null && SharedPref.cmaPairedMacAddress == bluetoothDevice.address) {
                    Timber.d("Found a previously bonded/paired device. Canceling BLE scan...")
                    // Cancelling first removes the timeout, so no dialog follows; onBleConnected
                    // comes from the GATT broadcast.
                    cancelBleScan()

                    val connected: Boolean = bleService?.connect(bluetoothDevice.address)!!
                    if (connected) {
                        Timber.d("Successfully initiated connect.")

                    } else {
                        Timber.d("Unable to initiate connect.")
                    }
                } else {
                    if (deviceList.find { it.address == bluetoothDevice.address } == null) {
                        deviceList.add(bluetoothDevice)
                    }
                }
            }
        }
    }

    private val bleServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            // The cast holds only for BleService's local binder, that is, a service running in
            // this process.
            bleService = (iBinder as BleService.LocalBinder).service

            Timber.d("className=$className, bleService=$bleService")

            //Do bluetooth connection
            val connectResult = bleService?.connect(SharedPref.cmaPairedMacAddress)!!
            if (connectResult) {
                Timber.d("Successfully initiated connect.")
            } else {
                Timber.d("Unable to initiate connect.")
            }

            //Update ble icon
            updateBleIcon()
            // The icon is refreshed before the hook, so the subclass sees the current connection
            // state.
            onBleServiceConnected()
        }

        // Called when the connection to the service is lost, not on unbindService; clearing the
        // field makes isBleConnected return false.
        override fun onServiceDisconnected(componentName: ComponentName?) {
            Timber.d("className=$className, bleService=null")

            bleService = null
        }
    }

    open fun onBleServiceConnected() {

    }

    open fun onBleScanCompleted() {

    }

    private var broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing intent or action becomes an empty action, which matches no branch.
            val action = intent?.action ?: ""
            Timber.d("className=$className, action=$action")

            when (action) {
                "ACTION_GATT_CONNECTED" -> {
                    runOnUiThread {
                        // With mustPairWithADevice set, a scan still in progress keeps running
                        // after the connection.
                        if (!mustPairWithADevice) {
                            Timber.d("Canceling BLE scan (gatt already connected)...")
                            cancelBleScan()
                        }

                        updateBleIcon()
                        onBleConnected()
                    }
                }
                "ACTION_GATT_DISCONNECTED" -> runOnUiThread {
                    updateBleIcon()
                }
                "ACTION_BATTERY_LEVEL_CHANGED" -> runOnUiThread {
                    updateBleBatteryLevel()
                }
                "ACTION_CHARACTERISTIC_WRITE_COMPLETE" -> onReceiveBleWriteComplete()
                "ACTION_CHARACTERISTIC_WRITE_ERROR" -> onReceiveBleWriteComplete()
                "ACTION_MOISTURE_DATA_AVAILABLE" -> {
                    // -1 stands for a missing extra; any negative value is dropped without calling
                    // the hook.
                    val moistureData = intent?.getIntExtra("MOISTURE_DATA", -1) ?: -1
                    if (moistureData < 0) return

                    onReceiveBleMoistureData(moistureData)
                }
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val bleAdapterState = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    Timber.d("bleAdapterState=$bleAdapterState, isWaitingForBleAdapterStateOn=$isWaitingForBleAdapterStateOn")

                    // A STATE_ON that nobody asked for, such as Bluetooth enabled from settings,
                    // starts no scan.
                    if (bleAdapterState == BluetoothAdapter.STATE_ON && isWaitingForBleAdapterStateOn) {
                        Timber.d("BluetoothAdapter is now enabled.")

                        isWaitingForBleAdapterStateOn = false

                        startBleScan()
                    }
                }

            }
        }
    }

    open fun onBleConnected() {

    }

    open fun onReceiveBleWriteComplete() {

    }

    open fun onReceiveBleMoistureData(moistureData: Int) {

    }

    override fun onDestroy() {
        Timber.d("className=$className, isBleServiceBound=$isBleServiceBound, bleService=$bleService")

        //Unregister receive
        unregisterReceiver(broadcastReceiver)

        // A running scan and its timeout end with the screen.
        if (isDeviceScanStarted) cancelBleScan()

        //Unbind BLE service
        if (isBleServiceBound) {
            // Unbinding does not trigger onServiceDisconnected, so the field is cleared by hand on
            // the next line.
            unbindService(bleServiceConnection)
            bleService = null
        }

        // The lateinit dialogs were assigned in onInit, so dismissing them here is valid.
        scanningForDeviceDialog.dismiss()
        turnOnDeviceDialog.dismiss()

        super.onDestroy()
    }
}
