package com.dratavo.util;

/**
 * A counselor's gender as the CRM stores it (the profile screen shows 0 as female).
 */
public enum Gender {
	/**
	 * Ids come from getValue(), so reordering the constants leaves them unchanged.
	 */
	FEMALE(0),
	MALE(1);

	private final int value;
	Gender(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
