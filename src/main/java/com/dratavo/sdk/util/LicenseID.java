package com.dratavo.sdk.util;

/**
 * License version ids of the CRM (the app lists customers of the versions 5, 6 and 7).
 */
public enum LicenseID {
	/**
	 * The version id is getValue(), here 5, not the ordinal, which is 0.
	 */
	STANDARD(5);

	private final int value;
	LicenseID(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
