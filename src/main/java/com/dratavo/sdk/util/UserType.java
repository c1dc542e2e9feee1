/*
 * Maps a stored integer to a user kind. getUserType falls back to USER for any unknown number; for
 * example, 5 gives USER.
 */
package com.dratavo.sdk.util;

public enum UserType {
	USER(0),
	COUNSELOR(1);

	private final int value;
	UserType(int value) {
		this.value = value;
	}

	public static UserType getUserType(int value) {
		for (UserType type : UserType.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return USER;
	}

	public int getValue() {
		return value;
	}
}
