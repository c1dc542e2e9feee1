/*
 * Three face capture angles; fromId maps any unknown id, such as 5, to FRONT.
 */
package com.dratavo.code.models

enum class FacialAngle(val id: Int, val text: String) {
    FRONT(id = 0, text = "front"),
    LEFT(id = 1, text = "left"),
    RIGHT(id = 2, text = "right");

    companion object {
        fun fromId(id: Int) = values().firstOrNull { it.id == id } ?: FRONT
    }
}
