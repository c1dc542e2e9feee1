/*
 * Configures a networked skin camera for a measurement mode by sending LED, lens-shading,
 * sensor-register and white-balance commands over the shared ClientSocket stream. changeCameraMode
 * picks either a built-in register table or the SDK's per-mode tables (through setCameraParam and
 * onCameraSetFromParam). Both paths queue a background task on one single-thread executor, and
 * that task calls the LED, shading and sensor-register senders in a fixed order. Calibration files
 * named after the handset system are read from the app files directory on each change:
 * <system>_w.cho for white balance and <system>_s.cho for shading. When a file or section is
 * missing, built-in or SDK values are used instead. Every send first calls a ClientSocket command
 * method and then writes the payload to socketOutputStream, and it is skipped while
 * ClientSocket.isConnected is false.
 */
package com.dratavo.sdk.skin;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dratavo.sdk.common.ConstantsFactory;
import com.dratavo.sdk.lib.factory.DratavoSDKAPI;
import com.dratavo.sdk.skin.helper.JLog;
import com.dratavo.sdk.skin.socket.LedControlInfo;
import com.dratavo.sdk.skin.socket.SensorControlInfo;
import com.dratavo.sdk.skin.socket.ShadingInfo;
import com.dratavo.ti.sdk.android.ClientSocket;
import com.dratavo.ti.sdk.android.JHandsetConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class CameraAPI implements ConstantsFactory{

	/**
	 * Must stay usable for the object's lifetime, because getWbList and onCallShading read its
	 * files directory on every mode change.
	 */
	private Context mContext;

	public static final int FW_102 = 102;
	public static final int FW_103 = 103;
	public static final int FW_110 = 110;
	public static final int FW_130 = 130;
	public static int FW_VER = -1;
	/**
	 * Selects which SDK getter onCameraSetFromParam uses for the image table. It is static, so it
	 * is shared by all instances, and it is read when the queued task runs rather than when
	 * changeCameraMode is called.
	 */
	public static boolean isNewRVImageSet341 = true;
	// one thread sends the commands of each mode change in turn, so their writes never interleave
	private static final Executor CAMERA_COMMAND_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Section names in the white-balance file. getWbList prefixes the ones it uses with ';' and
	 * compares the result with whole lines to find section headers.
	 */
	private String jSON_PORES = "PORES";
	private String jSON_SPOTS_RV = "SPOTS_RV";
	private String jSON_WRINKLES = "WRINKLES";
	private String jSON_UV_309 = "UV_309";
	private String jSON_SEBUM = "SEBUM";
	private String jSON_KERATIN = "KERATIN";
	private String jSON_SKINTONE = "SKINTONE";
	private String jSON_CLARITY_IN = "CLARITY_IN";
	private String jSON_CLARITY_OUT = "CLARITY_OUT";
	private String jSON_PORES_DS = "PORES-DS";
	private String jSON_SPOTS_DS = "SPOTS-DS";
	private String jSON_WRINKLES_DS = "WRINKLES-DS";
	private String jSON_UV_DS = "UV-DS";
	private String jSON_UV_FUTURE_MELANIN = "UV_FUTURE_MELANIN";
	private String jSON_PORES_F6 = "PORES_F6";
	private String jSON_SPOTS_F6 = "SPOTS_F6";
	private String jSON_WRINKLES_F6 = "WRINKLES_F6";
	private String jSON_UV_F6 = "UV_F6";
	private String jSON_LION_WRINKLES = "LION_WRINKLES";


	/**
	 * No work happens here; every device command is sent later, from changeCameraMode or the
	 * public LED and sensor methods.
	 */
	public CameraAPI(Context context) {
		mContext = context;
	}

	/**
	 * The six listed modes use fixed register tables. Every other mode is driven by the SDK
	 * parameter tables through setCameraParam. The work runs asynchronously, so the method always
	 * returns 0 before any command reaches the device. Two quick calls send their commands one
	 * after the other.
	 */
	public int changeCameraMode(CWCameraDefines.CAMERAMODE mode){
		// These six modes are tested first, so the matching cases in setCameraParam's switch
		// (SKIN_PORE, SKIN_SPOTS, SKIN_UV, SKIN_SKINTONE) are not reached from this method.
		if (mode == CWCameraDefines.CAMERAMODE.SKIN_PORE) {
			onCameraSetForSkinPore();
		}else if (mode == CWCameraDefines.CAMERAMODE.SKIN_SPOTS) {
			onCameraSetForSkinSpot();
		}else if (mode == CWCameraDefines.CAMERAMODE.SKIN_UV) {
			onCameraSetForSkinUV();
		}else if (mode == CWCameraDefines.CAMERAMODE.SKIN_QC) {
			onCameraSetForSkinQC();
		}else if (mode == CWCameraDefines.CAMERAMODE.SKIN_SENSITIVITY) {
			onCameraSetForSkinSensitivity();
		}else if (mode == CWCameraDefines.CAMERAMODE.SKIN_SKINTONE) {
			onCameraSetForSkinTone();
		}else {
			// Any other mode goes through the SDK table path; a mode with no case there, such as
			// OFF, sends nothing.
			setCameraParam(mode);
		}
		return  0;
	}

	private void onCameraSetForSkinPore() {
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				// Lights the VSL backlight (backLight 2) with the SKIN_SPOTS colour, then sends
				// shading row 2, which comes from the ;WL section of the shading file.
				onCallLEDRegControl(2, true, CWCameraDefines.CAMERAMODE.SKIN_SPOTS);
				onCallShading(2);

				// Register writes follow a fixed order of control types 1, 2, 4, 5, 9, 3, 13, 12,
				// 6, 11. onCameraSetFromParam uses the same order and logs these as brightness,
				// contrast, saturation, hue, gamma, sharpness, denoise, auto flag, exposure and
				// gain.
				onCallSensorRegControl(1, 0x00, -1, -1);

				onCallSensorRegControl(2, 0x06, -1, -1);

				onCallSensorRegControl(4, 0x14, -1, -1);

				// Passing -1 leaves param1 at SensorControlInfo's default, so control 5 goes out
				// with only its type set.
				onCallSensorRegControl(5, -1, -1, -1);
				// Gain step is the integer part of log2(g) plus one. With g = 8: log 8 / log 2 =
				// 3, so GAIN = 4, and it is sent as param2 of control 11.
				int g = 8;
				double temp = Math.log(g) / Math.log(2);
				int GAIN = (int)temp+1;

				onCallSensorRegControl(9, 0x03, -1, -1);

				onCallSensorRegControl(3, 0x00, 0, -1);

				onCallSensorRegControl(13, 0x00, 0, -1);

				onCallSensorRegControl(12, 0x00, 0, -1);

				onCallSensorRegControl(6, 0x0B, -1, -1);	//exposure

				onCallSensorRegControl(11, 0, GAIN, -1);	//gain
				// Waits 100 ms on the executor thread before the white-balance writes; any mode
				// change queued behind this one waits as well.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Index 0 returns the ;PORES section of the white-balance file. A null result
				// (missing file, blank line or absent section) selects the built-in bytes below.
				ArrayList<Integer> wbList = getWbList(0);

				// Control 7 comes before the six control-8 writes. Their nRGB of 0 to 5 picks the
				// slot, which onCameraSetFromParam logs as red, green and blue high and low bytes.
				onCallSensorRegControl(7, 0x00,0,-1);

				if (wbList != null) {
					// The section needs at least six values. A shorter list throws
					// IndexOutOfBoundsException inside the task, and the remaining writes are not
					// sent.
					onCallSensorRegControl(8, wbList.get(0), -1, 0);
					onCallSensorRegControl(8, wbList.get(1), -1, 1);
					onCallSensorRegControl(8, wbList.get(2), -1, 2);
					onCallSensorRegControl(8, wbList.get(3), -1, 3);
					onCallSensorRegControl(8, wbList.get(4), -1, 4);
					onCallSensorRegControl(8, wbList.get(5), -1, 5);
				}else {
					onCallSensorRegControl(8, 0x07, -1, 0);

					onCallSensorRegControl(8, 0x60, -1, 1);

					onCallSensorRegControl(8, 0x04, -1, 2);

					onCallSensorRegControl(8, 0x96, -1, 3);

					onCallSensorRegControl(8, 0x07, -1, 4);

					onCallSensorRegControl(8, 0xA2, -1, 5);
				}

				return null;
			}

		}.executeOnExecutor(CAMERA_COMMAND_EXECUTOR);
	}

	private void onCameraSetForSkinSpot() {
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {

				// XPL backlight (backLight 1) with the SKIN_SPOTS colour, paired with shading row
				// 1 from the ;XPL section.
				onCallLEDRegControl(1, true, CWCameraDefines.CAMERAMODE.SKIN_SPOTS);
				onCallShading(1);

				onCallSensorRegControl(1, 0x06, -1, -1);

				onCallSensorRegControl(2, 0x02, -1, -1);

				onCallSensorRegControl(4, 0x11, -1, -1);

				onCallSensorRegControl(5, 0x00, -1, -1);

				// With g = 4: log 4 / log 2 = 2, so GAIN = 3.
				int g = 4;
				double temp = Math.log(g) / Math.log(2);
				int GAIN = (int)temp+1;

				onCallSensorRegControl(9, 0x06, -1, -1);

				onCallSensorRegControl(3, 0x00, 4, -1);

				onCallSensorRegControl(13, 0x00, 0, -1);

				onCallSensorRegControl(12, 0x00, 0, -1);

				onCallSensorRegControl(6, 0x09, -1, -1);

				onCallSensorRegControl(11, 0, GAIN, -1);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Index 1 returns the ;SPOTS section; if it is null, the fixed bytes in the else
				// branch are used.
				ArrayList<Integer> wbList = getWbList(1);
				onCallSensorRegControl(7, 0x00,0,-1);
				if (wbList != null) {
					onCallSensorRegControl(8, wbList.get(0), -1, 0);
					onCallSensorRegControl(8, wbList.get(1), -1, 1);
					onCallSensorRegControl(8, wbList.get(2), -1, 2);
					onCallSensorRegControl(8, wbList.get(3), -1, 3);
					onCallSensorRegControl(8, wbList.get(4), -1, 4);
					onCallSensorRegControl(8, wbList.get(5), -1, 5);
				}else {
					onCallSensorRegControl(8, 0x00, -1,0);
					onCallSensorRegControl(8, 0xE0, -1,1);
					onCallSensorRegControl(8, 0x02, -1,2);
					onCallSensorRegControl(8, 0x62, -1,3);
					onCallSensorRegControl(8, 0x04, -1,4);
					onCallSensorRegControl(8, 0x7A, -1,5);
				}

				return null;
			}

		}.executeOnExecutor(CAMERA_COMMAND_EXECUTOR);

	}

	private void onCameraSetForSkinUV() {
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {

				// UVL backlight (backLight 3) with shading row 3 from the ;UV section. This mode
				// never reads the white-balance file and has no pause before its fixed bytes.
				onCallLEDRegControl(3, true, CWCameraDefines.CAMERAMODE.SKIN_UV);
				onCallShading(3);

				onCallSensorRegControl(1, 0x00, -1, -1);

				onCallSensorRegControl(2, 0x0D, -1, -1);

				onCallSensorRegControl(4, 0x11, -1, -1);

				onCallSensorRegControl(5, 0x00, -1, -1);

				int g = 4;
				double temp = Math.log(g) / Math.log(2);
				int GAIN = (int)temp+1;

				onCallSensorRegControl(9, 0x07, -1, -1);

				onCallSensorRegControl(3, 0x00, 0, -1);

				onCallSensorRegControl(13, 0x00, 0, -1);

				onCallSensorRegControl(12, 0x00, 0, -1);

				onCallSensorRegControl(6, 0x0E, -1, -1);

				onCallSensorRegControl(11, 0, GAIN, -1);

				onCallSensorRegControl(7, 0x00,0,-1);
				{
					onCallSensorRegControl(8, 0x0F, -1, 0);

					onCallSensorRegControl(8, 0xFF, -1, 1);

					onCallSensorRegControl(8, 0x0C, -1, 2);

					onCallSensorRegControl(8, 0x17, -1, 3);

					onCallSensorRegControl(8, 0x0F, -1, 4);

					onCallSensorRegControl(8, 0xFF, -1, 5);
				}
				return null;
			}

		}.executeOnExecutor(CAMERA_COMMAND_EXECUTOR);

	}

	private void onCameraSetForSkinQC() {
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {

				// Same register values as the pore table, but the LED colour comes from SKIN_QC's
				// ordinal, white balance is always the fixed bytes, and there is no 100 ms pause.
				onCallLEDRegControl(2, true, CWCameraDefines.CAMERAMODE.SKIN_QC);
				onCallShading(2);

				onCallSensorRegControl(1, 0x00, -1, -1);

				onCallSensorRegControl(2, 0x06, -1, -1);

				onCallSensorRegControl(4, 0x14, -1, -1);

				onCallSensorRegControl(5, -1, -1, -1);

				int g = 8;
				double temp = Math.log(g) / Math.log(2);
				int GAIN = (int)temp+1;

				onCallSensorRegControl(9, 0x03, -1, -1);

				onCallSensorRegControl(3, 0x00, 0, -1);

				onCallSensorRegControl(13, 0x00, 0, -1);

				onCallSensorRegControl(12, 0x00, 0, -1);

				onCallSensorRegControl(6, 0x0B, -1, -1);

				onCallSensorRegControl(11, 0, GAIN, -1);

				onCallSensorRegControl(7, 0x00,0,-1);
				{
					onCallSensorRegControl(8, 0x05, -1, 0);

					onCallSensorRegControl(8, 0xF8, -1, 1);

					onCallSensorRegControl(8, 0x04, -1, 2);

					onCallSensorRegControl(8, 0x5F, -1, 3);

					onCallSensorRegControl(8, 0x05, -1, 4);

					onCallSensorRegControl(8, 0xAE, -1, 5);
				}
				return null;
			}

		}.executeOnExecutor(CAMERA_COMMAND_EXECUTOR);

	}

	private void onCameraSetForSkinSensitivity() {
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {

				// XPL backlight and row 1 shading, like the spots table, but with different
				// register values.
				onCallLEDRegControl(1, true, CWCameraDefines.CAMERAMODE.SKIN_SPOTS);
				onCallShading(1);

				onCallSensorRegControl(1, 0x00, -1, -1);

				onCallSensorRegControl(2, 0x07, -1, -1);

				onCallSensorRegControl(4, 0x15, -1, -1);

				onCallSensorRegControl(5, -1, -1, -1);

				int g = 4;
				double temp = Math.log(g) / Math.log(2);
				int GAIN = (int)temp+1;

				onCallSensorRegControl(9, 0x05, -1, -1);

				onCallSensorRegControl(3, 0x00, 0x02, -1);

				onCallSensorRegControl(13, 0x00, 0, -1);

				onCallSensorRegControl(12, 0x00, 0, -1);

				onCallSensorRegControl(6, 0x0E, -1, -1);

				onCallSensorRegControl(11, 0, GAIN, -1);

				onCallSensorRegControl(7, 0x00,0,-1);

				// Unlike the pore and spots tables, the file is read after control 7 and without a
				// pause. It uses the same ;SPOTS section.
				ArrayList<Integer> wbList = getWbList(1);
				if (wbList != null) {
					onCallSensorRegControl(8, wbList.get(0), -1, 0);
					onCallSensorRegControl(8, wbList.get(1), -1, 1);
					onCallSensorRegControl(8, wbList.get(2), -1, 2);
					onCallSensorRegControl(8, wbList.get(3), -1, 3);
					onCallSensorRegControl(8, wbList.get(4), -1, 4);
					onCallSensorRegControl(8, wbList.get(5), -1, 5);
				}else {
					onCallSensorRegControl(8, 0x02, -1,0);
					onCallSensorRegControl(8, 0xE0, -1,1);
					onCallSensorRegControl(8, 0x02, -1,2);
					onCallSensorRegControl(8, 0x62, -1,3);
					onCallSensorRegControl(8, 0x04, -1,4);
					onCallSensorRegControl(8, 0x7A, -1,5);
				}

				return null;
			}

		}.executeOnExecutor(CAMERA_COMMAND_EXECUTOR);

	}

	private void onCameraSetForSkinTone() {
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {

				// XPL backlight and row 1 shading. Gain uses g = 2, so GAIN = log 2 / log 2 + 1 =
				// 2. White balance is always the fixed bytes below.
				onCallLEDRegControl(1, true, CWCameraDefines.CAMERAMODE.SKIN_SPOTS);
				onCallShading(1);

				onCallSensorRegControl(1, 0x04, -1, -1);

				onCallSensorRegControl(2, 0x0F, -1, -1);

				onCallSensorRegControl(4, 0x12, -1, -1);

				onCallSensorRegControl(5, 0x00, -1, -1);

				int g = 2;
				double temp = Math.log(g) / Math.log(2);
				int GAIN = (int)temp+1;

				onCallSensorRegControl(9, 0x05, -1, -1);

				onCallSensorRegControl(3, 0x00, 0x14, -1);

				onCallSensorRegControl(13, 0x00, 0x0a, -1);

				onCallSensorRegControl(12, 0x00, 0, -1);

				onCallSensorRegControl(6, 0x0E, -1, -1);

				onCallSensorRegControl(11, 0, GAIN, -1);

				onCallSensorRegControl(7, 0x00,0,-1);

				onCallSensorRegControl(8, 0x07, -1,0);

				onCallSensorRegControl(8, 0x5A, -1,1);

				onCallSensorRegControl(8, 0x04, -1,2);

				onCallSensorRegControl(8, 0x5F, -1,3);

				onCallSensorRegControl(8, 0x06, -1,4);

				onCallSensorRegControl(8, 0xEA, -1,5);

				return null;
			}

		}.executeOnExecutor(CAMERA_COMMAND_EXECUTOR);

	}

	/**
	 * Maps a mode to one table index that feeds three lookups: the SDK's LED and image tables, the
	 * colour switch in onCallLEDRegControl(int, int), and the section chosen by getWbList. For
	 * example, SKIN_SEBUM gives 11, which yields red plus blue LEDs and the ;SEBUM section.
	 */
	private void setCameraParam(final CWCameraDefines.CAMERAMODE mode) {
		try {
			switch (mode) {
				// SKIN_PORE, SKIN_SHINE and SKIN_FITZPATRICK share index 0, so they get identical
				// settings.
				case SKIN_PORE:
				case SKIN_SHINE:
				case SKIN_FITZPATRICK:
					JLog.d("Call jSON_PORES");
					onCameraSetFromParam(0);
					break;
				case SKIN_SPOTS:
					JLog.d("Call jSON_SPOTS");
					onCameraSetFromParam(1);
					break;
				case SKIN_WRINKLES:
					JLog.d("Call jSON_WRINKLES");
					onCameraSetFromParam(2);
					break;
				case SKIN_UV:
					JLog.d("Call jSON_UV");
					// The UV index depends on firmware type: TI gives 5 and any other type gives
					// 22. Both read the ;UV white-balance section, but the LED colour differs: 5
					// lights red and green, while 22 falls to the default of all three.
					JHandsetConfiguration config = JHandsetConfiguration.getInstance();
					config.setContext(mContext);
					switch (config.getCurrentFWType(mContext)) {
						case TI:
							onCameraSetFromParam(5);
							JLog.d("Call jSON_UV_TI");
							break;
						default:
							onCameraSetFromParam(22);
							JLog.d("Call jSON_UV_RV");
							break;
					}
				break;
				case SKIN_SEBUM:
					JLog.d("Call jSON_SEBUM");
					onCameraSetFromParam(11);
					break;
				case SKIN_KERATIN:
					JLog.d("Call jSON_KERATIN");
					onCameraSetFromParam(10);
					break;
				case SKIN_SKINTONE:
					JLog.d("Call jSON_SKINTONE");
					onCameraSetFromParam(12);
					break;
				case SKIN_CLARITY_IN:
					JLog.d("Call jSON_CLARITY_IN");
					onCameraSetFromParam(14);
					break;
				case SKIN_CLARITY_OUT:
					JLog.d("Call jSON_CLARITY_OUT");
					onCameraSetFromParam(13);
					break;
				case SKIN_PORES_DS:
					JLog.d("Call jSON_PORES_DS");
					onCameraSetFromParam(6);
					break;
				case SKIN_SPOTS_DS:
					JLog.d("Call jSON_SPOTS_DS");
					onCameraSetFromParam(7);
					break;
				case SKIN_WRINKLES_DS:
					JLog.d("Call jSON_WRINKLES_DS");
					onCameraSetFromParam(8);
					break;
				case SKIN_UV_DS:
					JLog.d("Call jSON_UV_DS");
					onCameraSetFromParam(9);
					break;
				case SKIN_LION_WRINKLES:
					JLog.d("Call SKIN_LION_WRINKLES");
					onCameraSetFromParam(25);
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The image table must have at least 14 rows of three ints. Rows 0 to 7 feed control types 1,
	 * 2, 4, 5, 9, 3, 13 and 12. Row 13 feeds control 14, rows 8 and 9 feed controls 6 and 11, and
	 * rows 10 to 12 hold fallback white-balance byte pairs.
	 */
	private void onCameraSetFromParam(final int param) throws JSONException {
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... data) {
				DratavoSDKAPI api = new DratavoSDKAPI();
				// The SDK decides which backlight to use, while the LED colour is chosen from
				// param itself by onCallLEDRegControl(int, int).
				int LED = api.getLedForCamera(param);
				onCallLEDRegControl(LED, param);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The SDK's LED number is also used as the shading row, so it has to be 0 to 3.
				onCallShading(LED);

				int[][] imageSet;
				if (isNewRVImageSet341) {
					imageSet = api.getRVImageControlSet(param);
					JLog.d("TEST","getRVImageControlSet 파일 적용!");
				}else {
					imageSet = api.getImageControlSet(param);
					JLog.d("TEST","getImageControlSet 파일 적용!");
				}

				JLog.d("param: " + param);
				JLog.d("LED: " + LED);
				JLog.d("BRIGHTNESS: " + imageSet[0][0]
						+ ", " + imageSet[0][1],
						", " + imageSet[0][2]);
				JLog.d("CONTRAST: " + imageSet[1][0]
						+ ", " + imageSet[1][1],
						", " + imageSet[1][2]);
				JLog.d("SATURATION: " + imageSet[2][0]
						+ ", " + imageSet[2][1],
						", " + imageSet[2][2]);
				JLog.d("HUE: " + imageSet[3][0]
						+ ", " + imageSet[3][1],
						", " + imageSet[3][2]);
				JLog.d("GAMMA: " + imageSet[4][0]
						+ ", " + imageSet[4][1],
						", " + imageSet[4][2]);
				JLog.d("SHARPNESS: " + imageSet[5][0]
						+ ", " + imageSet[5][1],
						", " + imageSet[5][2]);
				JLog.d("DENOISE: " + imageSet[6][0]
						+ ", " + imageSet[6][1],
						", " + imageSet[6][2]);
				JLog.d("ECGC_AUTO: " + imageSet[7][0]
						+ ", " + imageSet[7][1],
						", " + imageSet[7][2]);
				JLog.d("EVLEVEL: " + imageSet[13][0]
						+ ", " + imageSet[13][1],
						", " + imageSet[13][2]);
				JLog.d("EXPOSURE: " + imageSet[8][0]
						+ ", " + imageSet[8][1],
						", " + imageSet[8][2]);
				JLog.d("GAIN: " + imageSet[9][0]
						+ ", " + imageSet[9][1],
						", " + imageSet[9][2]);


				onCallSensorRegControl(1, imageSet[0][0],
						imageSet[0][1],
						imageSet[0][2]);

				onCallSensorRegControl(2, imageSet[1][0],
						imageSet[1][1],
						imageSet[1][2]);

				onCallSensorRegControl(4, imageSet[2][0],
						imageSet[2][1],
						imageSet[2][2]);

				onCallSensorRegControl(5, imageSet[3][0],
						imageSet[3][1],
						imageSet[3][2]);

				onCallSensorRegControl(9, imageSet[4][0],
						imageSet[4][1],
						imageSet[4][2]);

				onCallSensorRegControl(3, imageSet[5][0],
						imageSet[5][1],
						imageSet[5][2]);

				onCallSensorRegControl(13, imageSet[6][0],
						imageSet[6][1],
						imageSet[6][2]);

				onCallSensorRegControl(12, imageSet[7][0],
						imageSet[7][1],
						imageSet[7][2]);

				// When row 7 column 0 equals 1, only the EV level (control 14, from row 13) is
				// sent, and manual exposure and gain are skipped. Any other value sends exposure
				// from row 8 and gain from row 9 instead.
				if (imageSet[7][0] == 1) {

					onCallSensorRegControl(14, imageSet[13][0],
							imageSet[13][1],
							imageSet[13][2]);

				}else {

					onCallSensorRegControl(6, imageSet[8][0],
							imageSet[8][1],
							imageSet[8][2]);

					onCallSensorRegControl(11, imageSet[9][0],
							imageSet[9][1],
							imageSet[9][2]);

				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A white-balance section found in the file overrides table rows 10 to 12. For
				// example, param 12 reads ;SKINTONE, and param 25 reads ;LION_WRINKLES.
				ArrayList<Integer> wbList = getWbList(param);

				{
					if (wbList != null) {
						JLog.d("WBList");
						JLog.d("RED_H: " + wbList.get(0));
						JLog.d("RED_L: " + wbList.get(1));
						JLog.d("GREEN_H: " + wbList.get(2));
						JLog.d("GREEN_L: " + wbList.get(3));
						JLog.d("BLUE_H: " + wbList.get(4));
						JLog.d("BLUE_L: " + wbList.get(5));
					}
				}
				if (imageSet != null) {
					JLog.d("imageSet");
					JLog.d("RED_H: " + imageSet[10][0]);
					JLog.d("RED_L: " + imageSet[10][1]);
					JLog.d("GREEN_H: " + imageSet[11][0]);
					JLog.d("GREEN_L: " + imageSet[11][1]);
					JLog.d("BLUE_H: " + imageSet[12][0]);
					JLog.d("BLUE_L: " + imageSet[12][1]);
				}
				onCallSensorRegControl(7, 0x00,0,-1);

				if (wbList != null) {
					onCallSensorRegControl(8, wbList.get(0), -1, 0);
					onCallSensorRegControl(8, wbList.get(1), -1, 1);
					onCallSensorRegControl(8, wbList.get(2), -1, 2);
					onCallSensorRegControl(8, wbList.get(3), -1, 3);
					onCallSensorRegControl(8, wbList.get(4), -1, 4);
					onCallSensorRegControl(8, wbList.get(5), -1, 5);
				}else {
					// Fallback path: for each of rows 10, 11 and 12, column 0 goes to the even
					// slot and column 1 to the next odd slot, giving slots 0 to 5.
					onCallSensorRegControl(8, imageSet[10][0], -1, 0);
					onCallSensorRegControl(8, imageSet[10][1], -1, 1);
					onCallSensorRegControl(8, imageSet[11][0], -1, 2);
					onCallSensorRegControl(8, imageSet[11][1], -1, 3);
					onCallSensorRegControl(8, imageSet[12][0], -1, 4);
					onCallSensorRegControl(8, imageSet[12][1], -1, 5);
				}

				return null;
			}

		}.executeOnExecutor(CAMERA_COMMAND_EXECUTOR);

	}

	/**
	 * Reads <system>_w.cho from the app files directory and returns the list for param, or null. A
	 * header line starts a section and creates a fresh list, so a repeated header discards earlier
	 * values for that section. Every other line is parsed as a decimal int, and non-numeric or
	 * negative lines are dropped. A missing or unreadable file is only logged, and then every
	 * section stays null.
	 */
	private ArrayList<Integer> getWbList(int param) {
		JHandsetConfiguration config = JHandsetConfiguration.getInstance();
		config.setContext(mContext);
		String system = config.getSystem();
		String filePath = mContext.getFilesDir().getAbsolutePath()+ File.separator + system + "_w.cho";
		BufferedReader br = null;
		int index = 0;
		ArrayList<Integer> WB_PPL = null;
		ArrayList<Integer> WB_XPL = null;
		ArrayList<Integer> WB_SEBUM = null;
		ArrayList<Integer> WB_WL = null;
		ArrayList<Integer> WB_UV = null;
		ArrayList<Integer> WB_KERATIN = null;
		ArrayList<Integer> WB_SKINTONE = null;
		ArrayList<Integer> WB_LUV_CLARITY_IN = null;
		ArrayList<Integer> WB_LUV_CLARITY_OUT = null;
		ArrayList<Integer> WB_UV_PORES_DS = null;
		ArrayList<Integer> WB_UV_SPOTS_DS = null;
		ArrayList<Integer> WB_UV_WRINKLES_DS = null;
		ArrayList<Integer> WB_UV_DS = null;
		ArrayList<Integer> WB_UV_FUTURE_MELANIN = null;
		ArrayList<Integer> WB_UV_PORES_F6 = null;
		ArrayList<Integer> WB_UV_SPOTS_F6 = null;
		ArrayList<Integer> WB_UV_WRINKLES_F6 = null;
		ArrayList<Integer> WB_UV_F6 = null;
		ArrayList<Integer> WB_UV_LION_WRINKLES = null;

		// section indices used while reading the file
		final int PPL_W = 0;
		final int XPL_W = 1;
		final int SEBUM_W = 2;
		final int WL_W = 3;
		final int UV_W = 4;
		final int KERATIN = 6;
		final int SKINTONE = 7;
		final int LUV_CLARITY_IN = 8;
		final int LUV_CLARITY_OUT = 9;
		final int UV_PORES_DS_W = 10;
		final int UV_SPOTS_DS_W = 11;
		final int UV_WRINKLES_DS_W = 12;
		final int UV_DS_W = 13;
		final int UV_FUTURE_MELANIN_W = 14;
		final int UV_PORES_F6 = 19;
		final int UV_SPOTS_F6 = 20;
		final int UV_WRINKLES_F6 = 21;
		final int UV_F6 = 22;
		final int UV_LION_WRINKLES = 23;

		try {
			br = new BufferedReader(new FileReader(filePath));
			String line = null;
			while((line=br.readLine()) != null){
				// The ;PORES section fills WB_PPL (returned for param 0), and ;SPOTS fills WB_XPL
				// (param 1).
				if (line.equals(";PORES")) {
					index = PPL_W;
					WB_PPL = new ArrayList<>();
					continue;
				}
				if (line.equals(";SPOTS")) {
					index = XPL_W;
					WB_XPL = new ArrayList<>();
					continue;
				}
				if (line.equals(";SEBUM")) {
					index = SEBUM_W;
					WB_SEBUM = new ArrayList<>();
					continue;
				}
				if (line.equals(";WRINKLES")) {
					index = WL_W;
					WB_WL = new ArrayList<>();
					continue;
				}
				if (line.equals(";UV")) {
					index = UV_W;
					WB_UV = new ArrayList<>();
					continue;
				}
				if (line.equals(";KERATIN")) {
					index = KERATIN;
					WB_KERATIN = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_SKINTONE)) {
					index = SKINTONE;
					WB_SKINTONE = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_CLARITY_IN)) {
					index = LUV_CLARITY_IN;
					WB_LUV_CLARITY_IN = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_CLARITY_OUT)) {
					index = LUV_CLARITY_OUT;
					WB_LUV_CLARITY_OUT = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_PORES_DS)) {
					index = UV_PORES_DS_W;
					WB_UV_PORES_DS = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_SPOTS_DS)) {
					index = UV_SPOTS_DS_W;
					WB_UV_SPOTS_DS = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_WRINKLES_DS)) {
					index = UV_WRINKLES_DS_W;
					WB_UV_WRINKLES_DS = new ArrayList<>();
					continue;
				}
				if (line.equals(";"+jSON_UV_DS)) {
					index = UV_DS_W;
					WB_UV_DS = new ArrayList<>();
					continue;
				}
				if (line.equals(";"+jSON_UV_FUTURE_MELANIN)) {
					index = UV_FUTURE_MELANIN_W;
					WB_UV_FUTURE_MELANIN = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_PORES_F6)) {
					index = UV_PORES_F6;
					WB_UV_PORES_F6 = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_SPOTS_F6)) {
					index = UV_SPOTS_F6;
					WB_UV_SPOTS_F6 = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_WRINKLES_F6)) {
					index = UV_WRINKLES_F6;
					WB_UV_WRINKLES_F6 = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_UV_F6)) {
					index = UV_F6;
					WB_UV_F6 = new ArrayList<>();
					continue;
				}
				if (line.equals(";" + jSON_LION_WRINKLES)) {
					index = UV_LION_WRINKLES;
					WB_UV_LION_WRINKLES = new ArrayList<>();
					continue;
				}
				// A blank line stops reading and makes the whole call return null, even if the
				// requested section was already complete, for example a trailing empty line after
				// the last value.
				if (TextUtils.isEmpty(line)) {
					br.close();
					return null;
				}
				// -1 acts as a sentinel: a line that fails the decimal parse keeps -1 and is not
				// stored. For example, "0x07" is skipped while "7" is stored.
				int parseInt = -1;
				try {
					parseInt = Integer.parseInt(line);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (parseInt >=0) {
					switch (index) {
						case PPL_W:
							WB_PPL.add(parseInt);
							break;
						case XPL_W:
							WB_XPL.add(parseInt);
							break;
						case SEBUM_W:
							WB_SEBUM.add(parseInt);
							break;
						case WL_W:
							WB_WL.add(parseInt);
							break;
						case UV_W:
							WB_UV.add(parseInt);
							break;
						case KERATIN:
							WB_KERATIN.add(parseInt);
							break;
						case SKINTONE:
							WB_SKINTONE.add(parseInt);
							break;
						case LUV_CLARITY_IN:
							WB_LUV_CLARITY_IN.add(parseInt);
							break;
						case LUV_CLARITY_OUT:
							WB_LUV_CLARITY_OUT.add(parseInt);
							break;
						case UV_PORES_DS_W:
							WB_UV_PORES_DS.add(parseInt);
							break;
						case UV_SPOTS_DS_W:
							WB_UV_SPOTS_DS.add(parseInt);
							break;
						case UV_WRINKLES_DS_W:
							WB_UV_WRINKLES_DS.add(parseInt);
							break;
						case UV_DS_W:
							WB_UV_DS.add(parseInt);
							break;
						case UV_FUTURE_MELANIN_W:
							WB_UV_FUTURE_MELANIN.add(parseInt);
							break;
						case UV_PORES_F6:
							WB_UV_PORES_F6.add(parseInt);
							break;
						case UV_SPOTS_F6:
							WB_UV_SPOTS_F6.add(parseInt);
							break;
						case UV_WRINKLES_F6:
							WB_UV_WRINKLES_F6.add(parseInt);
							break;
						case UV_F6:
							WB_UV_F6.add(parseInt);
							break;
						case UV_LION_WRINKLES:
							WB_UV_LION_WRINKLES.add(parseInt);
							break;
						default:
							break;
					}
				}

			}
			br.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		// Index to section: 3, 4, 5 and 22 all share ;UV, 16 returns ;UV_FUTURE_MELANIN, and 25
		// returns ;LION_WRINKLES. Indices with no case, such as 15 or 17 to 21, return null, so
		// callers fall back to their fixed or table values.
		switch (param) {
			case 0:
				return WB_PPL;
			case 1:
				return WB_XPL;
			case 2:
				return WB_WL;
			case 3:
			case 4:
			case 5:
			case 22:
				return WB_UV;
			case 6:
				return WB_UV_PORES_DS;
			case 7:
				return WB_UV_SPOTS_DS;
			case 8:
				return WB_UV_WRINKLES_DS;
			case 9:
				return WB_UV_DS;
			case 10:
				return WB_KERATIN;
			case 11:
				return WB_SEBUM;
			case 12:
				return WB_SKINTONE;
			case 13:
				return WB_LUV_CLARITY_OUT;
			case 14:
				return WB_LUV_CLARITY_IN;
			case 16:
				return WB_UV_FUTURE_MELANIN;
			case 25:
				return WB_UV_LION_WRINKLES;
			default:
				return null;
		}

	}

	/**
	 * A value of -1 in any argument leaves that field at its default, so -1 itself can never be
	 * sent as a register value. When disconnected nothing is sent, and an IOException is only
	 * logged, so the caller never sees a failure.
	 */
	public void onCallSensorRegControl(int _control_type, int _param1, int _param2, int nRGB)
	{
		SensorControlInfo sensorControlInfo = new SensorControlInfo();
		sensorControlInfo.control_type = _control_type;
		if(_param1 != -1)
			sensorControlInfo.param1 = _param1;
		if(_param2 != -1)
			sensorControlInfo.param2 = _param2;
		if(nRGB != -1)
			sensorControlInfo.nRGB = nRGB;

		if(ClientSocket.isConnected == true)
		{
			// The command call must come before the payload on the same stream. The executor keeps
			// tasks from interleaving with each other, but direct calls from other threads are not
			// ordered against them.
			ClientSocket.sendSensorRegControl();
			try {
				sensorControlInfo.sendDataBy(ClientSocket.socketOutputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends three LED messages, one each for the XPL, VSL and UVL backlights, with every colour
	 * and the level set to 0; the PPL flag is never set here. Always returns 1, whether or not the
	 * socket is connected or a write failed.
	 */
	public int requestLEDAllOFF(){

		for (int i = 0; i < 3; i++) {
			int type = i+1;
			JLog.d("=== type : " + type);
			LedControlInfo ledControlInfo = new LedControlInfo();
			switch(type)
			{
				case 1:
					ledControlInfo.LED_PPL = 0;
					ledControlInfo.LED_XPL = 1;
					ledControlInfo.LED_VSL = 0;
					ledControlInfo.LED_UVL = 0;
					break;
				case 2:
					ledControlInfo.LED_PPL = 0;
					ledControlInfo.LED_XPL = 0;
					ledControlInfo.LED_VSL = 1;
					ledControlInfo.LED_UVL = 0;
					break;
				case 3:
					ledControlInfo.LED_PPL = 0;
					ledControlInfo.LED_XPL = 0;
					ledControlInfo.LED_VSL = 0;
					ledControlInfo.LED_UVL = 1;
					break;
			}
			ledControlInfo.RED = 0;
			ledControlInfo.GREEN = 0;
			ledControlInfo.BLUE = 0;
			ledControlInfo.LEVEL = 0;

			if (ClientSocket.isConnected) {
				ClientSocket.sendCommandLedControl();
				try {
					if (ClientSocket.socketOutputStream==null) {
						JLog.d("ClientSocket.socketOutputStream is NULL");
					}
					ledControlInfo.sendDataBy(ClientSocket.socketOutputStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 1;
	}

	/**
	 * Turns off backlights 1, 2 and 3 (XPL, VSL, UVL) through the three-argument method with level
	 * 0. The colour bits come from OFF's ordinal.
	 */
	public void onLEDOFFControll()
	{
		onCallLEDRegControl(1, false, CWCameraDefines.CAMERAMODE.OFF);
		onCallLEDRegControl(2, false, CWCameraDefines.CAMERAMODE.OFF);
		onCallLEDRegControl(3, false, CWCameraDefines.CAMERAMODE.OFF);
	}

	/**
	 * backLight 0 to 3 lights exactly one of PPL, XPL, VSL or UVL, and other values leave all four
	 * flags at their defaults. index is the camera table index from onCameraSetFromParam. For
	 * example, 1 gives blue, 5 gives red plus green, and 22 or 25 fall to all three. The level is
	 * always 31.
	 */
	public void onCallLEDRegControl(int backLight, int index)
	{
		LedControlInfo ledControlInfo = new LedControlInfo();
		switch (backLight) {
			case 0:
				ledControlInfo.LED_PPL = 1;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_UVL = 0;
				break;
			case 1:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_XPL = 1;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_UVL = 0;
				break;
			case 2:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_VSL = 1;
				ledControlInfo.LED_UVL = 0;
				break;
			case 3:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_UVL = 1;
			// Case 3 has no break, but default only breaks, so the result is the same.
			default:
				break;
		}

		switch (index) {
			case 0:
			case 6:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 0;
				break;
			case 1:
			case 7:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 1;
				break;
			case 2:
			case 8:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 0;
				break;
			case 3:
			case 4:
			case 5:
			case 9:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 0;
				break;
			case 10:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 1;
				break;
			case 11:
			case 20:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 1;
				break;
			case 17:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 0;
				break;
			case 18:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 1;
				break;
			case 19:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 0;
				break;
			default:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 1;
				break;
		}

		ledControlInfo.LEVEL = 31;
		if (ClientSocket.isConnected) {
			ClientSocket.sendCommandLedControl();
			try {
				if (ClientSocket.socketOutputStream==null) {
					JLog.d("ClientSocket.socketOutputStream is NULL");
				}
				ledControlInfo.sendDataBy(ClientSocket.socketOutputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * backLight -1 clears all four backlight flags. Colour is chosen by mode, and onOFF sets the
	 * level.
	 */
	public void onCallLEDRegControl(int backLight, boolean onOFF, CWCameraDefines.CAMERAMODE mode)
	{
		LedControlInfo ledControlInfo = new LedControlInfo();
		switch (backLight) {
			case -1:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_UVL = 0;
				break;
			case 0:
				ledControlInfo.LED_PPL = 1;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_UVL = 0;
				break;
			case 1:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_XPL = 1;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_UVL = 0;
				break;
			case 2:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_VSL = 1;
				ledControlInfo.LED_UVL = 0;
				break;
			case 3:
				ledControlInfo.LED_PPL = 0;
				ledControlInfo.LED_XPL = 0;
				ledControlInfo.LED_VSL = 0;
				ledControlInfo.LED_UVL = 1;
			default:
				break;
		}

		// colour selection by CAMERAMODE ordinal
		switch (mode.ordinal()) {
			// Ordinals follow the declaration order of CAMERAMODE, so inserting or reordering enum
			// constants changes which colour each mode gets. Ordinal 1 turns all colours off.
			case 3:
			case 21:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 0;
				break;
			case 1:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 0;
				break;
			case 4:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 1;
				break;
			case 5:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 0;
				break;
			case 6:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 0;
				break;
			case 7:
				ledControlInfo.RED = 0;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 1;
				break;
			case 9:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 0;
				ledControlInfo.BLUE = 1;
				break;
			default:
				ledControlInfo.RED = 1;
				ledControlInfo.GREEN = 1;
				ledControlInfo.BLUE = 1;
				break;
		}

		// Turning the LED off still sends a full message, with the backlight flags and colour set
		// as above and only the level at 0.
		ledControlInfo.LEVEL = (onOFF==true)?31:0;
		if (ClientSocket.isConnected) {
			ClientSocket.sendCommandLedControl();
			try {
				if (ClientSocket.socketOutputStream==null) {
					JLog.d("ClientSocket.socketOutputStream is NULL");
				}
				ledControlInfo.sendDataBy(ClientSocket.socketOutputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Reads <system>_s.cho on every call, even when disconnected. It fills four rows of up to 62
	 * bytes: ;PPL is row 0, ;XPL row 1, ;WL row 2 and ;UV row 3. Slots the file does not fill stay
	 * 0, and the row chosen by shading is sent.
	 */
	public void onCallShading(int shading)
	{
		byte shadingLocalCal[][] = {};
		JHandsetConfiguration config = JHandsetConfiguration.getInstance();
		config.setContext(mContext);
		String system = config.getSystem();
		String filePath = mContext.getFilesDir().getAbsolutePath()+ File.separator + system + "_s.cho";
		shadingLocalCal = new byte[4][62];	//max shading bytes
		DratavoSDKAPI api = new DratavoSDKAPI();
		try {
			BufferedReader br = new BufferedReader(new FileReader(filePath));

			String line = null;
			int index = -1;
			int byteIndex = -1;

			while ((line=br.readLine()) != null) {

				if (line.equals(";PPL")) {
					index = 0;
					byteIndex = -1;
					continue;
				}
				if (line.equals(";XPL")) {
					index = 1;
					byteIndex = -1;
					continue;
				}
				if (line.equals(";WL")) {
					index = 2;
					byteIndex = -1;
					continue;
				}
				if (line.equals(";UV")) {
					index = 3;
					byteIndex = -1;
					continue;
				}
				// byteIndex is reset to -1 at each header, so the first value lands in slot 0. A
				// 63rd value, or a value before any header, throws ArrayIndexOutOfBoundsException
				// and sends the method to the fallback path.
				byteIndex ++;
				// Each line is parsed as hex and narrowed to a byte. For example, "7F" gives 127,
				// and "FF" gives 255, which becomes byte -1; the mask and second cast leave -1
				// unchanged.
				int parseInt = Integer.valueOf(line, 16);
				byte b = (byte) parseInt;
				b = (byte) (b & 0xff);
				shadingLocalCal[index][byteIndex] = b;
			}
			br.close();

		}catch(Exception e) {
			e.printStackTrace();
			for (int i = 0; i < shadingLocalCal.length; i++) {
				shadingLocalCal[i] = api.getShadingValue();
			}
		}

		if (ClientSocket.isConnected == true) {
			ClientSocket.sendCommandShading();
			ShadingInfo shadingInfo = new ShadingInfo();
			// shading must be 0 to 3, or this throws ArrayIndexOutOfBoundsException. The
			// fixed-table modes pass 1, 2 or 3, matching their LED backlight.
			shadingInfo.shading = shadingLocalCal[shading];
			try {
				shadingInfo.sendDataBy(ClientSocket.socketOutputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
