/*
 * Settings screen whose one button dumps the device log to a file and offers it for sending by
 * email. sendLogcatMail takes a directory from getAbsoluteDir and recreates logcat.txt there. It
 * then runs logcat into that file and attaches the file to an ACTION_SEND intent through a
 * FileProvider content URI. The intent grants read permission and is shown in an app chooser.
 */
package com.dratavo.code.settings

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView

import androidx.core.content.FileProvider

import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity

import java.io.File
import java.io.IOException

import timber.log.Timber

class DebugActivity : BaseActivity() {
    override fun onInit() {
        val txtTitle: TextView = findViewById(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.settings)

        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        val btnEmailLog: Button = findViewById(R.id.btnEmailLog)
        btnEmailLog.setOnClickListener {
            sendLogcatMail()
        }
    }

    fun sendLogcatMail() {
        var outputFile: File?
        val myDir = getAbsoluteDir(this, null)
        var myPath = myDir.absolutePath
        // The File(parent, child) constructor joins the two parts even though the child starts
        // with a separator.
        outputFile = File(myPath, "/logcat.txt")
        Timber.d("outputFile:${outputFile.absolutePath}")

        try {
            // An existing file is deleted and recreated, so each dump starts from an empty file.
            if (!outputFile.exists()) {
                outputFile.createNewFile()
            } else {
                outputFile.delete()
                outputFile.createNewFile()
            }
            // -d dumps the log and exits; exec returns without waiting, so logcat may still be
            // writing the file when the chooser opens.
            Runtime.getRuntime().exec("logcat -d -f " + outputFile.absolutePath)
        } catch (e: IOException) {
            // An IOException is only printed, and the mail is still built with whatever the file
            // holds.
            e.printStackTrace()
        }


        val emailIntent = Intent(Intent.ACTION_SEND)

        // set the type to 'email'
        emailIntent.type = "vnd.android.cursor.dir/email"
        val to = arrayOf("logs@example.com")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to)
        // Lets the receiving mail app read the content URI without its own storage permission.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for that provider authority.
        emailIntent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(
                this, "com.dratavo.kiosk.myskin.fileprovider",
                outputFile
            )
        )
        // the mail subject
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Logcat File")
        // The chooser lets the user pick which app sends the mail.
        startActivity(
            Intent.createChooser(
                emailIntent,
                "Send email..."
            )
        )
    }

    /**
     * Returns a directory based on the app's external files folder. The !! throws when
     * getExternalFilesDir returns null.
     */
    fun getAbsoluteDir(ctx: Context, optionalPath: String?): File {
        // Get the absolute path to the directory where my app can put a bunch of files (/Android/data/{my_package}/files/)
        var absoluteDir = ""
        // A non-null, non-empty optionalPath selects a subfolder of the external files folder;
        // otherwise the folder itself is used.
        absoluteDir = if ((optionalPath != null) and (optionalPath != "")) ctx.getExternalFilesDir(
            optionalPath
        )!!
            .getAbsolutePath() else ctx.getExternalFilesDir(null)!!.getAbsolutePath()

        // Strip the app-specific part of the path
        absoluteDir = absoluteDir.replace(
            "Android/data/com.dratavo.kiosk.myskin" + File.separator + "files" + File.separator,
            ""
        )

        // With optionalPath "logs", ".../Android/data/<pkg>/files/logs" becomes ".../logs". With
        // null, the path ends in "files" with no trailing separator, so the pattern is not found
        // and the path stays as it is.
        return File(absoluteDir)
    }

    override fun onGetContentViewResource() = R.layout.debug_activity
}
