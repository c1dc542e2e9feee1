package com.dratavo.util;

/**
 * A counselor's job position: the CRM's rank id and the login server's consultant position id.
 */
public enum JobPosition {
	GENERAL_MANAGER(1),
	MANAGER(2),
	COUNSELOR(3);

	private final int value;
	JobPosition(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The id as text, so COUNSELOR gives "3".
	 */
	public String getStrValue() {
		return String.valueOf(value);
	}
}
