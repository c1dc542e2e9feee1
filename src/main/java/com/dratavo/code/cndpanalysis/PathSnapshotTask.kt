/*
 * Finishes one snapshot off the main thread: it opens the file the device wrote at path and saves
 * it through makeSnapshot to the image path of the activity's current diagnosis type. On success,
 * it continues the activity's capture flow on the main thread.
 */
package com.dratavo.code.cndpanalysis

import android.os.AsyncTask
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.sdk.skin.image.CWImage
import timber.log.Timber
import java.io.IOException

class PathSnapshotTask(private val path: String, private val activity: CameraActivity) :
    AsyncTask<Any?, Any?, Any>() {

    override fun doInBackground(vararg params: Any?): Any {
        val image = CWImage()
        image.OpenFile(path)
        return try {
            image.makeSnapshot(FileNameGenerator(activity.currentDiagnosisType).imageFilePath)
        } catch (e: IOException) {
            Timber.e(e)
            false
        }
    }

    override fun onPostExecute(any: Any?) {
        // Analysis and display run before prepareNextCaptureStep, since both read
        // currentDiagnosisType, which that call advances.
        if (any as Boolean) {
            if (SharedData.isCndpApMode) {
                activity.requestCndpAnalysis(activity.currentDiagnosisType)
            }
            activity.displayImage()
            activity.prepareNextCaptureStep()
            activity.isSnapshotInProgress = false
        } else {
            Timber.e("Unable to display image!")
        }
    }
}
