package com.dratavo.util;

/**
 * The company (and branch, shop) id a counselor belongs to.
 */
public enum CompanyInfo {
	/**
	 * The stored id is getValue(); for these two constants it matches the ordinal.
	 */
	UNKNOWN(0),
	DRATAVO_COMPANY(1);

	private final int value;
	CompanyInfo(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
