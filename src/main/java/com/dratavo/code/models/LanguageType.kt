/*
 * Languages offered with an id, code, flag drawable and name string. Both Chinese variants reuse
 * the Chinese flag, and their codes use an underscore, as in "zh_CN".
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class LanguageType (val id: Int, val code: String, val icon: Int, val language: Int){
    ENGLISH(1, "en", R.drawable.flag_en, R.string.language_en),

    KOREAN(2, "ko", R.drawable.flag_kr, R.string.language_ko),
    JAPANESE(3, "ja", R.drawable.flag_jp, R.string.language_ja),
    CHINESE(4, "zh", R.drawable.flag_cn, R.string.language_zh),
    RUSSIAN(5, "ru", R.drawable.flag_ru, R.string.language_ru),
    CHINESE_SIMPLIFIED(7, "zh_CN", R.drawable.flag_cn, R.string.language_zh_CN),
    CHINESE_TRADITIONAL(8, "zh_TW", R.drawable.flag_cn, R.string.language_zh_TW),

}
