/*
 * Applies a language code to the default Locale and to the given context's resource configuration,
 * using the saved selected language when no code is passed.
 */
package com.dratavo.code.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocalizationManager {

    @JvmStatic
    fun updateLocale(context: Context, selectedLocale: String = SharedPref.selectedLanguage) {
        val locale = getLocale(selectedLocale)

        Locale.setDefault(locale)
        val resources = context.resources
        val config = Configuration(resources.configuration)
        config.locale = locale
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    private fun getLocale(languageCode: String): Locale {
        // zh-CN and zh-TW map to the Chinese locale constants; any other code becomes a plain
        // language-only Locale.
        return when (languageCode) {
            "zh-CN" -> Locale.SIMPLIFIED_CHINESE
            "zh-TW" -> Locale.TRADITIONAL_CHINESE
            else -> Locale(languageCode)
        }
    }
}
