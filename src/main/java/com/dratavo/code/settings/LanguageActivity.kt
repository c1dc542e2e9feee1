/*
 * Lets the user pick one of six interface languages and apply it. The activity seeds both the
 * pending choice and the radio group from the stored language. Clicking a radio button only
 * updates the pending choice. Nothing is written to SharedPref until Save is pressed, and
 * setLanguage then updates the locale and opens the main activity.
 */
package com.dratavo.code.settings

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.customui.RadioGridGroup
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedPref

class LanguageActivity : BaseActivity() {
    /**
     * Pending choice. It starts as the stored language, so pressing Save without touching a button
     * re-applies the current one.
     */
    var languageSelected: String = SharedPref.selectedLanguage

    override fun onGetContentViewResource(): Int {
        return R.layout.language_activity
    }

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.language_settings)
        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        val selectedLanguage = SharedPref.selectedLanguage
        // Maps the stored code to the radio id to preselect. A code outside the six, for example
        // "fr", yields 0, which is passed to check unchanged.
        val checkedButton: Int = when (selectedLanguage) {
            "ko" -> com.dratavo.kiosk.myskin.R.id.btn_ko
            "ja" -> com.dratavo.kiosk.myskin.R.id.btn_ja
            "ru" -> com.dratavo.kiosk.myskin.R.id.btn_ru
            "zh-CN" -> com.dratavo.kiosk.myskin.R.id.btn_zh_CN
            "zh-TW" -> com.dratavo.kiosk.myskin.R.id.btn_zh_TW
            "en" -> com.dratavo.kiosk.myskin.R.id.btn_en
            else -> 0
        }

        findViewById<RadioGridGroup>(R.id.languageRadioGridGroup).check(checkedButton)

        // One listener is shared by all six buttons and only records the choice. An id not in the
        // list falls back to the stored language.
        val languageSelectionListener = View.OnClickListener { v ->
            languageSelected =
                when (v.id) {
                    com.dratavo.kiosk.myskin.R.id.btn_ko -> "ko"
                    com.dratavo.kiosk.myskin.R.id.btn_ja -> "ja"
                    com.dratavo.kiosk.myskin.R.id.btn_ru -> "ru"
                    com.dratavo.kiosk.myskin.R.id.btn_zh_CN -> "zh-CN"
                    com.dratavo.kiosk.myskin.R.id.btn_zh_TW -> "zh-TW"
                    com.dratavo.kiosk.myskin.R.id.btn_en -> "en"
                    else -> SharedPref.selectedLanguage
                }
        }

        findViewById<AppCompatRadioButton>(R.id.btn_ja)
            .setOnClickListener(languageSelectionListener)
        findViewById<AppCompatRadioButton>(R.id.btn_en)
            .setOnClickListener(languageSelectionListener)
        findViewById<AppCompatRadioButton>(R.id.btn_ko)
            .setOnClickListener(languageSelectionListener)
        findViewById<AppCompatRadioButton>(R.id.btn_ru)
            .setOnClickListener(languageSelectionListener)
        findViewById<AppCompatRadioButton>(R.id.btn_zh_CN)
            .setOnClickListener(languageSelectionListener)
        findViewById<AppCompatRadioButton>(R.id.btn_zh_TW)
            .setOnClickListener(languageSelectionListener)
        findViewById<Button>(R.id.btnSave)
            .setOnClickListener {
                // Reads the field when Save is clicked, so the last button clicked wins.
                setLanguage(languageSelected)
            }
    }

    private fun setLanguage(language: String) {
        // Stored first, so updateLocale, which reads SharedPref rather than the parameter,
        // receives the new code.
        SharedPref.selectedLanguage = language
        LocalizationManager.updateLocale(this, SharedPref.selectedLanguage)
        startMainActivity()
    }
}
