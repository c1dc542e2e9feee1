/*
 * Sends one of two cloud analysis requests through CloudDataAsyncTask and turns each outcome into
 * a call on a CloudAnalysisCallback. A request method stores the mode, the token and any inputs in
 * fields, then starts a new task. The task asks onTalkRequestJsonData for the request map and
 * reports back through onTalkRequestContents or onTalkRequestError. requestMode is the shared
 * state that chooses both the request fields and which success or error pair receives the result.
 * Routing reads it when the response arrives, so it follows the mode most recently set.
 */
package com.dratavo.code.cloud

import com.dratavo.code.DratavoApplication
import com.dratavo.code.R
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.Util
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class CloudAnalysisManager : CloudDataAsyncTask.TalkDataAsyncTaskCallback {

    /**
     * Holds one success and one error method per request mode. A response that arrives while
     * requestMode matches neither mode calls none of them.
     */
    interface CloudAnalysisCallback {
        fun onRequestFfaAnalysisSuccess(jsonObject: JSONObject)
        fun onRequestFfaAnalysisError(message: String)
        fun onRequestCmaSkinAnalysisSuccess(jsonObject: JSONObject)
        fun onRequestCmaSkinAnalysisError(message: String)
    }

    private val context = DratavoApplication.appContext()
    private var cloudAnalysisCallback: CloudAnalysisCallback? = null

    private var isCanceled = false
    private var isErrorShow = false

    private var dataAsyncTask: CloudDataAsyncTask? = null
    /**
     * Stays -1 until the first request. Neither branch matches that value, so the map is returned
     * empty and responses are not routed anywhere.
     */
    private var requestMode = -1
    private var imagePath = ""
    private var diagnosisType = DiagnosisType.CMA_SEBUM_T
    private var token: String = ""

    companion object {
        private const val REQUEST_MODE_FFA_ANALYSIS = 1000
        private const val REQUEST_MODE_CMA_SKIN_ANALYSIS = 1001
    }

    /**
     * Only the token is stored here. The batch id and image path are read from SharedData and
     * FileNameGenerator later, when the task asks for the map.
     */
    fun requestFfaAnalysis(token: String) {
        Timber.d("token=***")
        requestMode = REQUEST_MODE_FFA_ANALYSIS
        this.token = token
        // Each call creates a fresh task and replaces the previous reference without cancelling
        // it.
        dataAsyncTask = CloudDataAsyncTask(this)
        dataAsyncTask?.execute()
    }

    /**
     * The inputs are kept in fields because the request map is built only when the task calls
     * onTalkRequestJsonData.
     */
    fun requestCmaSkinAnalysis(diagnosisType: DiagnosisType, imagePath: String, token: String) {
        Timber.d("diagnosisType=$diagnosisType, imagePath=$imagePath, token=***")
        requestMode = REQUEST_MODE_CMA_SKIN_ANALYSIS
        this.diagnosisType = diagnosisType
        this.imagePath = imagePath
        this.token = token
        dataAsyncTask = CloudDataAsyncTask(this)
        dataAsyncTask?.execute()
    }

    fun setCallback(cloudAnalysisCallback: CloudAnalysisCallback) {
        this.cloudAnalysisCallback = cloudAnalysisCallback
    }

    /**
     * Both modes set the same url, rest and Authorization keys, and the remaining keys differ by
     * mode. For a CMA request, algorithm_id comes from diagnosisType.algorithmType.cloudId.
     */
    override fun onTalkRequestJsonData(): HashMap<String, Any> {
        val hmFull = HashMap<String, Any>()

        when (requestMode) {
            REQUEST_MODE_FFA_ANALYSIS -> {
                hmFull["url"] = "https://v2-analysis.service.example:3550/analysis/unifiedAnalysis/"
                hmFull["rest"] = 1
                hmFull["Authorization"] = "Bearer $token"
                // In CNDP device mode the FFA batch id is sent instead of the analysis batch's
                // cloud id.
                hmFull["batch_id"] = if (SharedData.isCndpDeviceMode) {
                    SharedData.ffaBatchId
                }else {
                    SharedData.analysisBatch.cloudId
                }
                hmFull["type"] = "all"
                hmFull["deviceModel"] = Util.getDeviceName()
                hmFull["deviceOS"] = "AND${Util.getOsCode()}"
                // The FFA request always sends the front-angle image path.
                hmFull["image"] = FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT)
            }
            REQUEST_MODE_CMA_SKIN_ANALYSIS -> {
                hmFull["url"] = "https://v2-analysis.service.example:3770/analysis/"
                hmFull["rest"] = 1
                hmFull["Authorization"] = "Bearer $token"
                hmFull["batch_id"] = SharedData.analysisBatch.cloudId
                hmFull["optic_number"] = SharedData.device.deviceId
                hmFull["algorithm_id"] = diagnosisType.algorithmType.cloudId
                hmFull["device_model"] = DeviceType.CMA.cloudId
                hmFull["device_os"] = "AND${Util.getOsCode()}"
                hmFull["image"] = imagePath
            }
        }
        return hmFull
    }

    override fun onTalkPreRequest() {

    }

    /**
     * setCallback must have run before a response arrives, or the non-null assertions throw. A 200
     * status passes the whole parsed object to the success method. Any other status builds text
     * such as "Error: 500: x. y" from msg "x" and log "y".
     */
    override fun onTalkRequestContents(contents: String) {
        Timber.d("contents=$contents")
        try {
            val obj = JSONObject(contents)
            val status = obj.getInt("status")

            if (status == 200) {
                when (requestMode) {
                    REQUEST_MODE_FFA_ANALYSIS -> cloudAnalysisCallback!!.onRequestFfaAnalysisSuccess(obj)
                    REQUEST_MODE_CMA_SKIN_ANALYSIS -> cloudAnalysisCallback!!.onRequestCmaSkinAnalysisSuccess(obj)
                }
            } else {
                val msg = "Error: $status: ${obj.optString("msg")}. ${obj.optString("log")}"
                callCallback(msg)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            callCallback(e.message!!)
        }
    }

    override fun onTalkRequestErrorContents(contents: String?) {
        Timber.d("contents=$contents")
        isErrorShow = false
    }

    /**
     * Called for transport-level failures. The code is turned into text and reported only while
     * isErrorShow is false.
     */
    override fun onTalkRequestError(code: Int) {
        Timber.d("code=$code")
        isCanceled = true
        if (!isErrorShow) {
            val msg = getErrorMessage(code)
            callCallback(msg)
        }
    }

    /**
     * Codes not listed fall back to "Error code=<code>".
     */
    private fun getErrorMessage(code: Int): String {
        var errorMessage = "Error code=$code"
        when (code) {
            CloudDataAsyncTask.ERROR_CODE_NO_CONNECTION -> errorMessage = context.getString(R.string.not_connected_msg)
            CloudDataAsyncTask.ERROR_CODE_CANCEL -> errorMessage = "Canceled, code=$code"
            CloudDataAsyncTask.ERROR_CODE_BAD_REQUEST -> errorMessage = "Bad Request, code=$code"
            CloudDataAsyncTask.ERROR_CODE_SERVERERROR -> errorMessage = "Server Error, code=$code"
        }
        return errorMessage
    }

    private fun callCallback(msg: String) {
        when (requestMode) {
            REQUEST_MODE_FFA_ANALYSIS -> cloudAnalysisCallback!!.onRequestFfaAnalysisError(msg)
            REQUEST_MODE_CMA_SKIN_ANALYSIS -> cloudAnalysisCallback!!.onRequestCmaSkinAnalysisError(msg)
        }
    }

    override fun onTalkCancelRequest() {
        cancelRequestData()
    }

    /**
     * The task is cancelled only if it is not already cancelled. The reference is then cleared
     * either way, so a later call finds nothing to cancel.
     */
    private fun cancelRequestData() {
        isCanceled = true
        if(dataAsyncTask != null) {
            if (!dataAsyncTask!!.isCancelled) {
                dataAsyncTask?.cancel(true)
            }
        }
        dataAsyncTask = null
    }

}
