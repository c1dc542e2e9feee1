/*
 * Declares two reference kinds, STRING_ID and ENGLISH_TEXT, with no further data.
 */
package com.dratavo.code.utils

enum class ReferenceType {
    STRING_ID,
    ENGLISH_TEXT,
}
