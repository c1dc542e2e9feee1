/*
 * Server choices with fixed int codes that are stored in preferences; getServer maps a code back
 * and returns PRODUCTION for unknown codes.
 */
package com.dratavo.sdk.util;

public enum ServerType {
	DEVELOPMENT(0),
	PRODUCTION(1),
	CHINA_PROXY(2),
	EUROPE(3),
	CHINA_TENCENT(4);

	public int value;
	private ServerType(int value) {
        this.value = value;
    }

    public static ServerType getServer(int value) {
        for (ServerType type : ServerType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return ServerType.PRODUCTION;
    }

    public int getValue() {
        return value;
    }
}
