// Stand-in for the CNDP handset SDK's configuration (com.dratavo.ti.sdk.android.JHandsetConfiguration),
// which is not available here; the handset itself is not rebuilt. It keeps the state a handset and
// its SDK keep: one system file per registered optic number (<files>/<optic>.sys, a properties file
// holding the handset's mode, access-point SSID/security and Wi-Fi band) and the active optic
// number. Every request answers on the main thread, as the SDK's callbacks do. A request it cannot
// serve (malformed optic number, no registered handset, empty SSID, unknown band) is refused with
// ERROR_REFUSED.
package com.dratavo.ti.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dratavo.sdk.skin.http.JHandsetModeListener;
import com.dratavo.sdk.skin.http.JHandsetSwitchWifiListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;

public class JHandsetConfiguration {

    public static final int ERROR_REFUSED = 90001;

    public enum Mode { DEVICE, AP }

    public enum FWType { TI, RV }

    private static final JHandsetConfiguration INSTANCE = new JHandsetConfiguration();
    private static final String ACTIVE_FILE = "handset.active";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private JHandsetConfigListener configCallback;
    private JHandsetModeListener modeCallback;
    private JHandsetSwitchWifiListener wifiFrequencyCallback;
    private String opticNumber = "";

    public static JHandsetConfiguration getInstance() {
        return INSTANCE;
    }

    public JHandsetConfiguration setContext(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public JHandsetConfiguration setConfigCallback(JHandsetConfigListener listener) {
        configCallback = listener;
        return this;
    }

    public JHandsetConfiguration setModeCallback(JHandsetModeListener listener) {
        modeCallback = listener;
        return this;
    }

    public JHandsetConfiguration setWifiFrequencyCallback(JHandsetSwitchWifiListener listener) {
        wifiFrequencyCallback = listener;
        return this;
    }

    public JHandsetConfiguration enterOpticNumber(String opticNumber) {
        this.opticNumber = opticNumber;
        return this;
    }

    /** Registers the entered optic number: writes its system file and makes it the active one. */
    public void startCWFileDownLoader() {
        final JHandsetConfigListener listener = configCallback;
        final String optic = opticNumber;
        mainHandler.post(() -> {
            listener.onPreRequest();
            if (optic == null || optic.isEmpty() || !optic.matches("[A-Za-z0-9]+")) {
                listener.onResponseError(ERROR_REFUSED);
                return;
            }
            Properties system = new Properties();
            system.setProperty("optic", optic);
            system.setProperty("mode", Mode.DEVICE.name());
            if (!save(optic, system) || !setActive(optic)) {
                listener.onResponseError(ERROR_REFUSED);
                return;
            }
            listener.onResponseCompleted();
        });
    }

    public boolean isExistSystemFile(String opticNumber) {
        return systemFile(opticNumber).exists();
    }

    public void clearSystemFile(String opticNumber) {
        systemFile(opticNumber).delete();
        if (opticNumber.equals(getSystem())) {
            new File(context.getFilesDir(), ACTIVE_FILE).delete();
        }
    }

    public boolean startSwitchOpticNumber(String opticNumber) {
        return isExistSystemFile(opticNumber) && setActive(opticNumber);
    }

    /** The active optic number, which names the handset's calibration files; "" when none. */
    public String getSystem() {
        try {
            return new String(Files.readAllBytes(new File(context.getFilesDir(), ACTIVE_FILE).toPath()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public Mode getCurrentMode(Context context) {
        Properties system = load(getSystem());
        return system == null ? Mode.DEVICE : Mode.valueOf(system.getProperty("mode", Mode.DEVICE.name()));
    }

    public FWType getCurrentFWType(Context context) {
        return FWType.RV;
    }

    public boolean changeDeviceMode() {
        return setMode(Mode.DEVICE);
    }

    public boolean changeAPMode() {
        return setMode(Mode.AP);
    }

    /** Has the handset join the given router (access-point mode). */
    public void startSwitchConnectionWithHandset(final String ssid, String password, final int security) {
        final JHandsetModeListener listener = modeCallback;
        mainHandler.post(() -> {
            Properties system = load(getSystem());
            if (system == null || ssid == null || ssid.isEmpty()) {
                listener.onResponseError(ERROR_REFUSED);
                return;
            }
            system.setProperty("mode", Mode.AP.name());
            system.setProperty("SSID", ssid);
            system.setProperty("SECURITY", String.valueOf(security));
            if (save(getSystem(), system)) {
                listener.onResponseSuccessfully();
            } else {
                listener.onResponseError(ERROR_REFUSED);
            }
        });
    }

    /** SSID and SECURITY of the router the handset joined, or null outside access-point mode. */
    public HashMap<String, String> getAPInfo() {
        Properties system = load(getSystem());
        if (system == null || system.getProperty("SSID") == null) {
            return null;
        }
        HashMap<String, String> info = new HashMap<>();
        info.put("SSID", system.getProperty("SSID"));
        info.put("SECURITY", system.getProperty("SECURITY"));
        return info;
    }

    /** Switches the handset's Wi-Fi band: 0 is 2.4 GHz, 1 is 5 GHz. */
    public void startSwitchWiFiFrequencyWithHandset(final int frequency) {
        final JHandsetSwitchWifiListener listener = wifiFrequencyCallback;
        mainHandler.post(() -> {
            Properties system = load(getSystem());
            if (system == null || (frequency != 0 && frequency != 1)) {
                listener.onResponseErrorSwitchFrequency(ERROR_REFUSED);
                return;
            }
            system.setProperty("frequency", String.valueOf(frequency));
            if (save(getSystem(), system)) {
                listener.onResponseSuccessfullySwitchFrequency(frequency);
            } else {
                listener.onResponseErrorSwitchFrequency(ERROR_REFUSED);
            }
        });
    }

    private boolean setMode(Mode mode) {
        Properties system = load(getSystem());
        if (system == null) {
            return false;
        }
        system.setProperty("mode", mode.name());
        return save(getSystem(), system);
    }

    private File systemFile(String opticNumber) {
        return new File(context.getFilesDir(), opticNumber + ".sys");
    }

    private boolean setActive(String opticNumber) {
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), ACTIVE_FILE))) {
            out.write(opticNumber.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private Properties load(String opticNumber) {
        if (opticNumber.isEmpty()) {
            return null;
        }
        Properties system = new Properties();
        try (InputStream in = new FileInputStream(systemFile(opticNumber))) {
            system.load(in);
            return system;
        } catch (IOException e) {
            return null;
        }
    }

    private boolean save(String opticNumber, Properties system) {
        context.getFilesDir().mkdirs();
        try (OutputStream out = new FileOutputStream(systemFile(opticNumber))) {
            system.store(out, "handset stand-in system file");
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
