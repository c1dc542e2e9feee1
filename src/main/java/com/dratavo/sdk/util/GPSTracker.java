/*
 * Takes a one-time position snapshot when constructed. If either location permission is usable, it
 * asks each enabled provider for its last known fix and keeps the first one found. Nothing here
 * updates the values afterwards. They stay 0.0 when there is no permission, no location service,
 * no fix, or a SecurityException.
 */
package com.dratavo.sdk.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, sent with a product registration; 0.0 when location is not
 * permitted or not known.
 */
public class GPSTracker {
	public double latitude = 0.0;
	public double longitude = 0.0;

	public GPSTracker(Context context) {
		if (!JUtility.isUsablePermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
				&& !JUtility.isUsablePermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		try {
			// Provider order, not how recent a fix is, decides which fix wins.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					return;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
