/*
 * Static helpers for the SDK. They cover package lookups through PackageManager, a Base64 SHA hash
 * of the signing certificate, device facts (wlan0 MAC address, language code, location strings)
 * and compact date and time strings. Login, user and app state is kept through PreferenceHandler
 * under the key constants declared here, and each setter has a getter that reads the same key.
 * Server choices are stored as ServerType.getValue() ints, which ServerType.getServer turns back
 * into the enum.
 */
package com.dratavo.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.dratavo.sdk.common.PreferenceHandler;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class JUtility {

	public static final String PREF_SERVER_KEY_USER_TOKEN = "PREF_SERVER_KEY_USER_TOKEN";
	public static final String PREF_SERVER_KEY_USER_ID = "PREF_SERVER_KEY_USER_ID";
	public static final String PREF_SERVER_KEY_LOGIN = "PREF_SERVER_KEY_LOGIN";
	public static final String PREF_SERVER_KEY_USER_EMAIL = "PREF_SERVER_KEY_USER_EMAIL";
	public static final String PREF_SERVER_KEY_USER_PASSWORD = "PREF_SERVER_KEY_USER_PASSWORD";
	public static final String PREF_SERVER_KEY_SNS_LOGIN = "PREF_SERVER_KEY_SNS_LOGIN";

	public static final String PREF_KEY_IS_APP_ID = "PREF_KEY_IS_APP_ID";
	public static final String PREF_KEY_IS_USER_TYPE = "PREF_KEY_IS_USER_TYPE";
	public static final String PREF_KEY_IS_INDIVIDUEL = "PREF_KEY_IS_INDIVIDUEL";

	/**
	 * Fails fast with a NullPointerException whose message names argName.
	 */
	public static void notNull( Object element, String argName )
	{
	    if ( element == null ) {
            throw new NullPointerException("Argument '" + argName + "' cannot be null");
	    }
    }

	public static PackageInfo getPackageInfo(Context context) {
		return getPackageInfo(context, 0);
	}

	/**
	 * Looks up this app's own package; flags request extra data such as signatures, and null comes
	 * back when the lookup fails.
	 */
	public static PackageInfo getPackageInfo(Context context, int flags) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * True only when the package has a launch intent, so an installed package with no launchable
	 * activity reads as not installed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	public static int getAppVersion(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getAppPackageName(Context context) {
		return getPackageInfo(context).packageName;
	}

	public static String getKeyHash(Context context) {
		PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
		if (packageInfo == null)
			return null;

		// Only the first signature is hashed and returned; a later one is tried only if the digest
		// algorithm is missing, and an empty array gives null.
		for (Signature signature : packageInfo.signatures) {
			try {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// NO_WRAP keeps the result on one line: a 20-byte SHA digest encodes to exactly 28
				// characters with no trailing newline.
				return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			} catch (NoSuchAlgorithmException e) {
			}
		}
		return null;
	}

	public static String getGPSLatitude(Context context) {
	    // Each call builds a new GPSTracker, so latitude and longitude come from separate
	    // instances.
	    return String.valueOf(new GPSTracker(context).getLatitude());
	}

	public static String getGPSLongitude(Context context) {
	    return String.valueOf(new GPSTracker(context).getLongitude());
	}

	static public String getLoginEmail(Context context) {
		return PreferenceHandler.getStrPreferences(context, PREF_SERVER_KEY_USER_EMAIL);
	}

	static public String getLoginPassword(Context context) {
		return PreferenceHandler.getStrPreferences(context, PREF_SERVER_KEY_USER_PASSWORD);
	}

    static public void setLoginSNS(Context context, Boolean bSNS) {
        PreferenceHandler.setBoolPreferences(context, PREF_SERVER_KEY_SNS_LOGIN, bSNS);
    }

    static public Boolean isLoginSNS(Context context) {
        return PreferenceHandler.getBoolPreferences(context, PREF_SERVER_KEY_SNS_LOGIN);
    }

    static public void setLoginEmail(Context context, String strEmail) {
        PreferenceHandler.setStrPreferences(context, PREF_SERVER_KEY_USER_EMAIL, strEmail);
    }

    static public void setLoginPassword(Context context, String strPassword) {
        PreferenceHandler.setStrPreferences(context, PREF_SERVER_KEY_USER_PASSWORD, strPassword);
    }

    static public Integer getLoginServerType(Context context) {
    	return PreferenceHandler.getIntPreferences(context, PREF_SERVER_KEY_LOGIN);
    }

	static public Integer getCRMServerType(Context context) {
		// The CRM key is a literal rather than a constant, so it must match the one written in
		// setCRMServer exactly.
		return PreferenceHandler.getIntPreferences(context, "pref_server_key_crm");
	}

    static public void setLoginServer(Context context, ServerType type) {
    	// Only DEVELOPMENT, PRODUCTION and CHINA_PROXY are stored as themselves; EUROPE,
    	// CHINA_TENCENT and null fall to the else branch and store PRODUCTION's value 1.
    	if (type == ServerType.DEVELOPMENT)
    		PreferenceHandler.setIntPreferences(context, PREF_SERVER_KEY_LOGIN, ServerType.DEVELOPMENT.getValue());
    	else if (type == ServerType.PRODUCTION)
    		PreferenceHandler.setIntPreferences(context, PREF_SERVER_KEY_LOGIN, ServerType.PRODUCTION.getValue());
    	else if (type == ServerType.CHINA_PROXY)
    		PreferenceHandler.setIntPreferences(context, PREF_SERVER_KEY_LOGIN, ServerType.CHINA_PROXY.getValue());
    	else
    		PreferenceHandler.setIntPreferences(context, PREF_SERVER_KEY_LOGIN, ServerType.PRODUCTION.getValue());
    }

    static public void setCRMServer(Context context, ServerType type) {
		// Same mapping as setLoginServer under the CRM key, so EUROPE is stored as 1, not 3.
		if (type == ServerType.DEVELOPMENT)
			PreferenceHandler.setIntPreferences(context, "pref_server_key_crm", ServerType.DEVELOPMENT.getValue());
		else if (type == ServerType.PRODUCTION)
			PreferenceHandler.setIntPreferences(context, "pref_server_key_crm", ServerType.PRODUCTION.getValue());
		else if (type == ServerType.CHINA_PROXY)
			PreferenceHandler.setIntPreferences(context, "pref_server_key_crm", ServerType.CHINA_PROXY.getValue());
		else
			PreferenceHandler.setIntPreferences(context, "pref_server_key_crm", ServerType.PRODUCTION.getValue());
    }

    static public void setUserId(Context context, Integer userId) {
    	PreferenceHandler.setIntPreferences(context, PREF_SERVER_KEY_USER_ID, userId);
    }

    static public Integer getUserId(Context context) {
    	return PreferenceHandler.getIntPreferences(context, PREF_SERVER_KEY_USER_ID);
    }

    static public void setUserToken(Context context, String token) {
    	PreferenceHandler.setStrPreferences(context, PREF_SERVER_KEY_USER_TOKEN, token);
    }

    static public String getUserToken(Context context) {
    	return PreferenceHandler.getStrPreferences(context, PREF_SERVER_KEY_USER_TOKEN);
    }

	/**
	 * Writes only the app id and leaves any stored user type untouched, unlike setAppID.
	 */
	static public void setAppIDOnly(Context context, int AppID) {
		PreferenceHandler.setIntPreferences(context, PREF_KEY_IS_APP_ID, AppID);
	}

    static public void setAppID(Context context, int AppID, UserType userType) {
    	PreferenceHandler.setIntPreferences(context, PREF_KEY_IS_APP_ID, AppID);
    	// userType must be non-null, since its getValue() is called.
    	PreferenceHandler.setIntPreferences(context, PREF_KEY_IS_USER_TYPE, userType.getValue());
    }

    static public int getAppID(Context context) {
    	return PreferenceHandler.getIntPreferences(context, PREF_KEY_IS_APP_ID);
    }

    static public UserType getUserTypebyApp(Context context) {
		return UserType.getUserType(PreferenceHandler.getIntPreferences(context, PREF_KEY_IS_USER_TYPE));
	}

    static public boolean isUsablePermission(Context context, String permission) {
    	// True when either the calling process or this app holds the permission.
    	return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Returns the wlan0 hardware address as hex digits without separators, or "" if unavailable.
    static public String getMacAddress() {
        // Any exception while listing interfaces is swallowed and ends in an empty string.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any letter case, is used; the first match
                // returns.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 with no hardware address gives an empty string without looking further.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints each byte as two unsigned uppercase hex digits, e.g. bytes 0x0A
                    // and 0xFF give "0A:FF:".
                    res1.append(String.format("%02X:", b));
                }

                // Dropping the trailing colon and then all colons turns "0A:FF:" into "0A:FF" and
                // then "0AFF".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString().replace(":", "");
            }
        } catch (Exception ex) {
        }
        return "";
    }

    static public String getHashKey(String strFormatDate) {
        String hashKey = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            // getBytes uses the platform default charset; a null argument throws a
            // NullPointerException that is not caught here.
            md.update(strFormatDate.getBytes());

            // Flag 0 is Base64.DEFAULT, which appends a newline, so the result is 28 characters
            // plus a newline, unlike getKeyHash.
            hashKey =  new String(Base64.encode(md.digest(), 0));
            return hashKey;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashKey;
    }

    static public String getPassword(Context context) {
		return "PASSWORD_PLACEHOLDER";
    }

	public static String getDate() {
		Date now = new Date();
		// Uses the default locale and time zone; the result is year, month and day as eight
		// digits.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");

		return dateFormatter.format(now);
	}

	public static String getTime() {
		Date now = new Date();
		// HH is 24-hour, so 2:05:09 PM becomes "140509".
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss");

		return timeFormatter.format(now);
	}

	public static String getLanguageCode() {
		String languageCode = Locale.getDefault().getLanguage();
		if (languageCode.equals("el") || languageCode.equals("en") || languageCode.equals("es") ||
				languageCode.equals("fr") || languageCode.equals("hu") || languageCode.equals("it") ||
				languageCode.equals("ja") || languageCode.equals("ko") || languageCode.equals("nb") ||
				languageCode.equals("nl") || languageCode.equals("pl") || languageCode.equals("ru") ||
				languageCode.equals("th") || languageCode.equals("vi")) {
			 // Do nothing.
		} else if (languageCode.equals("zh")) {
			// Every Chinese locale maps to zh-CN, whatever its region or script.
			languageCode = "zh-CN";
		} else {
			// Languages outside the list above fall back to English.
			languageCode = "en";
		}

		return languageCode;
	}
}
