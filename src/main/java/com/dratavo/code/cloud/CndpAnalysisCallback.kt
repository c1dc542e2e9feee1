/*
 * Handles the SDK's cloud analysis reply for one diagnosis type fixed at construction. A
 * successful reply is stored as a new row in the local analysis entry table. Every outcome reports
 * through CloudAnalysisCallback.updateStatus, passing false only after the save path and true on
 * each failure path. A non-200 reply also shows a toast built from its status, message and
 * optional error.
 */
package com.dratavo.code.cloud

import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.sdk.skin.cloud.CWCloudAnalysisListener
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class CndpAnalysisCallback(val diagnosisType: DiagnosisType) : CWCloudAnalysisListener {
    override fun onCloudAnalysisPreRequest() {
        Timber.d(" ")
    }

    /**
     * A transport error reports NONE rather than this instance's diagnosisType.
     */
    override fun onCloudAnalysisResponseError(code: Int) {
        Timber.e("code=$code")
        CloudAnalysisCallback.updateStatus(DiagnosisType.NONE, true)
    }

    override fun onCloudAnalysisResponseValue(data: String?) {
        Timber.d("data=$data")
        try {
            val jsonObj = JSONObject(data)
            val status = jsonObj.getInt("status")
            // getString throws when "message" is missing, so even a 200 reply without it ends in
            // the JSONException branch.
            val message = jsonObj.getString("message")

            Timber.d("status=$status")

            if (status == 200) {
                val body = jsonObj.getJSONObject("body")

                Timber.d("diagnosisType=$diagnosisType")

                if (diagnosisType != DiagnosisType.NONE) {
                    // The score defaults to 0 when the body has no score field.
                    var score = 0
                    if (body.has("score")) {
                        score = body.getInt("score")
                    }

                    var url = ""
                    // outputFilePath is preferred over analyzedImage. If neither is present, url
                    // stays blank.
                    if (body.has("outputFilePath")) {
                        url = body.getJSONObject("outputFilePath").getString("url")
                    }else if (body.has("analyzedImage")) {
                        url = body.getJSONObject("analyzedImage").getString("url")
                    }
                    Timber.d("url=$url")

                    // save to local database
                    AppDatabase.getInstance()?.analysisEntryDao()?.insert(
                        AnalysisEntryTable(
                            null,
                            SharedData.analysisBatch.id!!,
                            diagnosisType.id,
                            score,
                            score,
                            0,
                            FileNameGenerator(diagnosisType).imageFilePath,
                            url,
                        )
                    )

                    // This runs after the insert. Because of the safe calls, a null database
                    // instance skips the row but still reports success. The insert also needs a
                    // non-null analysisBatch.id, and it writes the score into two columns.
                    CloudAnalysisCallback.updateStatus(diagnosisType, false)

                } else {
                    CloudAnalysisCallback.updateStatus(DiagnosisType.NONE, true)
                    Timber.e("Invalid diagnosisType=$diagnosisType")
                }
            } else {
                CloudAnalysisCallback.updateStatus(DiagnosisType.NONE, true)
                var msg = "errorCode=$status\nmsg=$message"
                if (jsonObj.has("error")) {
                    val error = jsonObj.getString("error")
                    msg = "$msg\nerror=$error"
                }
                Timber.e("message=$msg")
                CloudAnalysisCallback.showToastMessage(msg)
            }
        } catch (e: JSONException) {
            // A JSON failure reports this instance's own diagnosisType with true, unlike the other
            // error paths, which report NONE.
            CloudAnalysisCallback.updateStatus(diagnosisType, true)
            Timber.e(e)
        }
    }

    override fun onCloudAnalysisCancelRequest() {
        Timber.d(" ")
    }

}
