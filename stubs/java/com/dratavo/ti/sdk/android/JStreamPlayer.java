// Stand-in for the CNDP handset SDK's camera stream player (com.dratavo.ti.sdk.android.JStreamPlayer),
// a view in cndp_camera_activity; neither the SDK nor the handset is available here. start()
// connects to the handset registered through JHandsetConfiguration (no registered handset: the
// player reports onDisconnectedByOTPLicense) and reports firmware and battery; the handset's
// capture button is pressed with pressCaptureButton(). A snapshot is a synthetic skin frame, lit
// after the requested camera mode, written as <dir>/<name>.cpg (see CWImage) and reported through
// getPathSnapshot; a moisture request reports a reading. Frames are encoded with javax.imageio,
// which the JVM that hosts this app here provides. Callbacks arrive on the main thread.
package com.dratavo.ti.sdk.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.dratavo.sdk.skin.image.CWImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

public class JStreamPlayer extends View {

    public interface JStreamCallback {
        void onConnected();
        void onDisconnected();
        void onDisconnectedByOTPLicense();
        void onPressModeButton();
        void onPressCaptureButton();
        void onStatusSleep(int status);
        void setStatusSleep(boolean sleep);
        void getCurrentSleepIntervalTime(int seconds);
        void getNewSleepIntervalTime(int seconds);
        void noticeLowBattery();
        void noticeChargingBattery();
        void getLevelBattery(int level);
        void getLevelFocusLocation(int location);
        void getValueMoisture(int moisture);
        void getPathSnapshot(String path);
        void getVersionFirmware(String version);
        void onErrorCode(int code);
        void onCloudSensitivityComplete();
    }

    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;
    private static final int BATTERY_LEVEL = 80;
    private static volatile JStreamPlayer started;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private JStreamCallback callback;
    /** Light of the current camera mode: base skin colour of the frame, or 0 with the LEDs off. */
    private int light = Color.rgb(224, 172, 150);
    private String mode = "PORES";

    public JStreamPlayer(Context context) {
        this(context, null);
    }

    public JStreamPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(32f);
    }

    /** Presses the capture button of the handset the running player is connected to. */
    public static void pressCaptureButton() {
        JStreamPlayer player = started;
        if (player != null) {
            player.mainHandler.post(() -> player.callback.onPressCaptureButton());
        }
    }

    public void setCallback(JStreamCallback callback) {
        this.callback = callback;
    }

    public void init(Context context) {
        invalidate();
    }

    public void start() {
        JHandsetConfiguration config = JHandsetConfiguration.getInstance().setContext(getContext());
        if (!config.isExistSystemFile(config.getSystem())) {
            mainHandler.post(() -> callback.onDisconnectedByOTPLicense());
            return;
        }
        started = this;
        ClientSocket.socketOutputStream = new OutputStream() {
            @Override
            public void write(int command) {
                // The handset takes the commands; nothing comes back over this link.
            }
        };
        ClientSocket.isConnected = true;
        mainHandler.post(() -> {
            callback.onConnected();
            callback.getVersionFirmware(config.getCurrentFWType(getContext()).name());
            callback.getLevelBattery(BATTERY_LEVEL);
        });
    }

    public void close() {
        if (started != this) {
            return;
        }
        started = null;
        ClientSocket.isConnected = false;
        mainHandler.post(() -> callback.onDisconnected());
    }

    public void requestCameraPores() {
        setMode("PORES", Color.rgb(224, 172, 150));
    }

    public void requestCameraSpots() {
        setMode("SPOTS", Color.rgb(200, 140, 120));
    }

    public void requestCameraWrinkles() {
        setMode("WRINKLES", Color.rgb(210, 180, 160));
    }

    public void requestCameraSebum() {
        setMode("SEBUM", Color.rgb(70, 60, 120));
    }

    public void requestCameraImpurity() {
        setMode("IMPURITY", Color.rgb(90, 70, 130));
    }

    public void requestLEDOff() {
        setMode("OFF", 0);
    }

    /** Reads the skin's moisture at the probe (a percentage). */
    public void requestMoistureValue() {
        int moisture = 25 + random.nextInt(50);
        mainHandler.post(() -> callback.getValueMoisture(moisture));
    }

    public void requestSnapshot(CWImage image, String directory, String name) {
        String path = directory + File.separator + name + ".cpg";
        try {
            image.saveCpg(frame(), path);
            mainHandler.post(() -> callback.getPathSnapshot(path));
        } catch (IOException e) {
            mainHandler.post(() -> callback.onErrorCode(JHandsetConfiguration.ERROR_REFUSED));
        }
    }

    /** A skin frame under the current light: texture noise, dark pores and spots, a few lines. */
    private byte[] frame() throws IOException {
        BufferedImage img = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
        int r = Color.red(light), g = Color.green(light), b = Color.blue(light);
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            for (int x = 0; x < FRAME_WIDTH; x++) {
                int n = random.nextInt(17) - 8;
                img.setRGB(x, y, rgb(r + n, g + n, b + n));
            }
        }
        int marks = 40 + random.nextInt(160);
        for (int i = 0; i < marks; i++) {
            int cx = random.nextInt(FRAME_WIDTH), cy = random.nextInt(FRAME_HEIGHT), radius = 1 + random.nextInt(6);
            int shade = 30 + random.nextInt(60);
            for (int y = Math.max(0, cy - radius); y < Math.min(FRAME_HEIGHT, cy + radius); y++) {
                for (int x = Math.max(0, cx - radius); x < Math.min(FRAME_WIDTH, cx + radius); x++) {
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius) {
                        img.setRGB(x, y, rgb(r - shade, g - shade, b - shade));
                    }
                }
            }
        }
        int lines = random.nextInt(8);
        for (int i = 0; i < lines; i++) {
            int y0 = random.nextInt(FRAME_HEIGHT), x0 = random.nextInt(FRAME_WIDTH / 2), length = 100 + random.nextInt(300);
            for (int x = x0; x < Math.min(FRAME_WIDTH, x0 + length); x++) {
                int y = Math.min(FRAME_HEIGHT - 1, Math.max(0, y0 + (int) (6 * Math.sin(x / 40.0))));
                img.setRGB(x, y, rgb(r - 50, g - 50, b - 50));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static int rgb(int r, int g, int b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private void setMode(String mode, int light) {
        this.mode = mode;
        this.light = light;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(light == 0 ? Color.BLACK : light);
        canvas.drawText("Handset camera: " + mode, 24f, 48f, textPaint);
    }
}
