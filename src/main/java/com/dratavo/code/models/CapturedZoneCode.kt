/*
 * Maps a capture zone's cloud id to its string code. fromCloudId returns NONE, with -1 and "XX",
 * for any id that matches no entry.
 */
package com.dratavo.code.models

enum class CapturedZoneCode(val cloudId: Int, val code: String) {

    NONE(-1, "XX"),

    WRINKLE_LEFT(2, "21"),

    WRINKLE_RIGHT(6, "11"),

    DARK_CIRCLE(3, "22"),

    T_ZONE(1, "2"),

    U_ZONE(5, "25");


    companion object {
        fun fromCloudId(cloudId: Int): CapturedZoneCode = values().find { it.cloudId == cloudId } ?: NONE
    }
}
