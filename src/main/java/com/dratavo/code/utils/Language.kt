/*
 * Lists supported languages, each with a short language code.
 */
package com.dratavo.code.utils

enum class Language(var shortName:String) {
    KOREAN("ko"),
    JAPANESE("ja"),
    RUSSIAN("ru"),
    CHINESE_TRADITIONAL("zh"),
    CHINESE_SIMPLIFIED("zh-rCN")
}
