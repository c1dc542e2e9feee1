/*
 * String constants for language codes. Most are two letters, while the two Chinese variants add a
 * region after a hyphen, as in "zh-CN".
 */
package com.dratavo.code.models

object Language {
    const val ENGLISH = "en"
    const val KOREAN = "ko"
    const val JAPANESE = "ja"
    const val CHINESE = "zh"
    const val CHINESE_SIMPLIFIED = "zh-CN"
    const val CHINESE_TRADITIONAL = "zh-TW"
    const val RUSSIAN = "ru"
    const val DEUTSCH = "de"
    const val SWEDISH = "el"
    const val THAI ="th"
    const val PORTUGUESE ="pt"
    const val FLEMISH ="nl"
    const val VIETNAM ="vi"
    const val POLSKY = "pl"
    const val ESPANOL ="es"
    const val FRENCH = "fr"
    const val ITALIANO = "it"
}
