/*
 * Application subclass that sets up process-wide services before any screen runs. Android calls
 * attachBaseContext before onCreate, so ACRA crash reporting is configured first. onCreate then
 * records the instance for the static accessor and initializes date-time support, Kotpref, Wi-Fi
 * logging, Firebase and a Timber debug tree. It then copies one stored preference into SharedData
 * and initializes the device.
 */
package com.dratavo.code

import android.app.Application
import android.content.Context
import android.widget.Toast
import com.chibatching.kotpref.Kotpref
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import com.thanosfisherman.wifiutils.WifiUtils
import org.acra.ACRA
import org.acra.annotation.AcraToast
import org.acra.config.CoreConfigurationBuilder
import org.acra.config.MailSenderConfigurationBuilder
import org.acra.data.StringFormat
import timber.log.Timber

@AcraToast(
    resText = R.string.application_error,
    length = Toast.LENGTH_LONG
)
class DratavoApplication : Application() {

    companion object {
        private var instance: DratavoApplication? = null

        /**
         * Force-unwraps the stored instance, so a call made before onCreate has run throws
         * NullPointerException.
         */
        fun appContext(): DratavoApplication {
            return instance!!
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AndroidThreeTen.init(this)
        Kotpref.init(this)
        WifiUtils.enableLog(true)
        FirebaseApp.initializeApp(this)
        Timber.plant(object : Timber.DebugTree() {
            override fun createStackElementTag(element: StackTraceElement): String {
                return String.format(
                    "[%s##%s:%s]",
                    super.createStackElementTag(element),
                    element.methodName,
                    element.lineNumber
                )
            }
        })
        SharedData.showInternetConnectionOptions = SharedPref.showInternetConnectionOptions
        DeviceViewModel().initDevice()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // ACRA is set up here rather than in onCreate so that crashes thrown during onCreate are
        // also reported.
        initAcra()
    }

    private fun initAcra() {
        val builder = CoreConfigurationBuilder(this@DratavoApplication)
            .setBuildConfigClass(BuildConfig::class.java)
            .setReportFormat(StringFormat.JSON)

        // The mail plugin sends the JSON report as an attached file, with the subject built from
        // the app name plus the crash-log string.
        builder.getPluginConfigurationBuilder(MailSenderConfigurationBuilder::class.java)
            .setMailTo("reporter.one@mail.example,reporter.two@mail.example")
            .setReportAsFile(true)
            .setSubject(getString(R.string.app_name) + " " + getString(R.string.crash_log))
            .setBody("***PLEASE PROVIDE THE FOLLOWING INFO BEFORE CLICKING SEND***\n\nNAME:\nSCENARIO:")
            .setEnabled(true)
        ACRA.init(this@DratavoApplication, builder)
    }
}
