// Replacement of the wifiutils library (com.thanosfisherman.wifiutils), which no registry here
// serves: only the members the app calls, working through Android's WifiManager. scanWifi delivers
// the scan results once the system reports them (or what the last scan left, when a scan cannot
// start); connectWith enables Wi-Fi, finds the network by scanning, adds and enables its
// configuration, and reports success once the connection shows the SSID, or an error code.
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

import java.util.List;

public final class WifiUtils {

    public interface ScanResultsListener {
        void onScanResults(List<ScanResult> scanResults);
    }

    private static final String TAG = "WifiUtils";
    private static final long SCAN_TIMEOUT = 10000L;
    private static final long POLL_INTERVAL = 500L;
    private static boolean logEnabled;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanResultsListener scanResultsListener;
    private String ssid;
    private String password;
    private long timeout = 30000L;
    private ConnectionSuccessListener connectionListener;

    private WifiUtils(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils scanWifi(ScanResultsListener listener) {
        scanResultsListener = listener;
        return this;
    }

    public WifiUtils connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeoutMillis) {
        timeout = timeoutMillis;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener listener) {
        connectionListener = listener;
        return this;
    }

    public void start() {
        if (ssid != null) {
            connect();
        } else if (scanResultsListener != null) {
            scan(scanResultsListener::onScanResults, () -> scanResultsListener.onScanResults(wifiManager.getScanResults()));
        }
    }

    /** Starts a scan; onResults gets the results, onFailure runs when no scan could start. */
    private void scan(ScanResultsListener onResults, Runnable onFailure) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        final boolean[] done = {false};
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                finish();
            }

            void finish() {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                context.unregisterReceiver(this);
                List<ScanResult> results = wifiManager.getScanResults();
                log("scan results: " + results.size());
                onResults.onScanResults(results);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        if (!wifiManager.startScan()) {
            log("scan could not start");
            done[0] = true;
            context.unregisterReceiver(receiver);
            onFailure.run();
            return;
        }
        handler.postDelayed(() -> receiver.onReceive(context, null), SCAN_TIMEOUT);
    }

    private void connect() {
        log("connecting to " + ssid);
        if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
            connectionListener.failed(ConnectionErrorCode.COULD_NOT_ENABLE_WIFI);
            return;
        }
        final long deadline = SystemClock.uptimeMillis() + timeout;
        scan(results -> {
            ScanResult network = null;
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    network = result;
                }
            }
            if (network == null) {
                connectionListener.failed(ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING);
                return;
            }
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            if (password == null || password.isEmpty()) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + password + "\"";
            }
            int networkId = wifiManager.addNetwork(config);
            if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
                connectionListener.failed(ConnectionErrorCode.COULD_NOT_CONNECT);
                return;
            }
            wifiManager.reconnect();
            awaitConnection(deadline);
        }, () -> connectionListener.failed(ConnectionErrorCode.COULD_NOT_SCAN));
    }

    /**
     * This stub only polls the SSID of the current connection, so a rejected password ends as
     * TIMEOUT_OCCURRED, whereas the wifiutils library reports AUTHENTICATION_ERROR_OCCURRED when
     * the supplicant signals an authentication error.
     */
    private void awaitConnection(final long deadline) {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && ("\"" + ssid + "\"").equals(info.getSSID())) {
            log("connected to " + ssid);
            connectionListener.success();
        } else if (SystemClock.uptimeMillis() >= deadline) {
            connectionListener.failed(ConnectionErrorCode.TIMEOUT_OCCURRED);
        } else {
            handler.postDelayed(() -> awaitConnection(deadline), POLL_INTERVAL);
        }
    }
}
