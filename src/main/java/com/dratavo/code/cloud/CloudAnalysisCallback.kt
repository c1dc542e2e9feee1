/*
 * Collects the results of one cloud skin-analysis batch, stores each result as an
 * AnalysisEntryTable row and announces the batch outcome once with a broadcast Intent. resetStatus
 * must run first: it clears the error and sent flags and fills statusMap with one not-yet-received
 * entry for each diagnosis type that the current SharedData.appMode expects. Each response handler
 * parses the server JSON, inserts a row for SharedData.analysisBatch and then calls updateStatus,
 * which marks the type received, records errors and calls sendConditionalBroadcast. That method
 * sends CLOUD_ANALYSIS_SUCCESS or CLOUD_ANALYSIS_FAILED once, when every expected type has
 * answered or a pre-analysis or professional error has ended the batch early.
 */
package com.dratavo.code.cloud

import android.content.ContextWrapper
import android.content.Intent
import android.widget.Toast
import com.dratavo.code.DratavoApplication
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AlgorithmType
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.CapturedZoneCode
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.LedInfo
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.sdk.skin.cloud.CWCloudAnalysisListener
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Being an object, it holds one set of flags and maps for the whole process, so batches are
 * separated only by calling resetStatus between them. Wrapping the application context lets it
 * send broadcasts and show toasts without an Activity.
 */
object CloudAnalysisCallback : ContextWrapper(DratavoApplication.appContext()), CWCloudAnalysisListener,
    CloudAnalysisManager.CloudAnalysisCallback {

    /**
     * The success and failed actions are the two outcomes that sendConditionalBroadcast chooses
     * between.
     */
    const val CLOUD_ANALYSIS_SUCCESS = "CLOUD_ANALYSIS_SUCCESS"
    const val CLOUD_ANALYSIS_FAILED = "CLOUD_ANALYSIS_FAILED"
    const val CLOUD_FFA_SUCCESS = "CLOUD_FFA_SUCCESS"
    const val CLOUD_FFA_FAILED = "CLOUD_FFA_FAILED"
    const val CLOUD_SENSITIVITY_COMPLETED = "CLOUD_SENSITIVITY_COMPLETED"

    /**
     * A pre-analysis or professional error ends the batch early, while an FFA error only turns the
     * final outcome into FAILED. resetStatus is the only place these flags are cleared.
     */
    private var isPreAnalysisInError = false
    private var isFFAInError = false
    private var isProfessionalAnalysisInError = false
    private var isFfaCompletedSent = false
    private var isCloudSensitivityCompletedSent = false
    /**
     * Set once the outcome has been broadcast, so responses that arrive later in the same batch
     * send nothing more.
     */
    private var isCloudAnalysisCompletedSent = false

    /**
     * Keeps the latest CndpAnalysisCallback for each diagnosis type, in insertion order for the
     * log.
     */
    private val cndpCallbackMap = linkedMapOf<DiagnosisType, CndpAnalysisCallback>()
    /**
     * Expected diagnosis types mapped to whether their response has arrived. Until resetStatus
     * first fills it the map is empty, so the first updateStatus for a real type adds only that
     * type as true, finds nothing pending and broadcasts at once.
     */
    private var statusMap: MutableMap<DiagnosisType, Boolean> = linkedMapOf()

    /**
     * Stores the new callback under its type and replaces any callback registered earlier for the
     * same type. It then logs every registered pair.
     */
    fun createCndpAnalysisCallback(diagnosisType: DiagnosisType): CndpAnalysisCallback {
        val callback = CndpAnalysisCallback(diagnosisType)
        cndpCallbackMap[diagnosisType] = callback

        var string = """
                    diagnosisType=$diagnosisType
                    List of callback map entries:
                """.trimIndent()

        for ((dt, cb) in cndpCallbackMap) {
            string += "diagnosisType=$dt, callback=$cb\n"
        }
        Timber.d(string)
        return callback
    }

    /**
     * Must be called before the responses of a batch arrive, and it also forgets all registered
     * CNDP callbacks. In FREE and WAYSKIN modes only FFA_PORE is expected, so the FFA result alone
     * completes the batch.
     */
    fun resetStatus() {
        Timber.d(" ")
        cndpCallbackMap.clear()

        isPreAnalysisInError = false
        isFFAInError = false
        isProfessionalAnalysisInError = false
        isFfaCompletedSent = false
        isCloudSensitivityCompletedSent = false
        isCloudAnalysisCompletedSent = false

        // The when has no else branch, so it must cover each AppMode value. CMA expects eleven
        // entries and CNDP expects seven. mutableMapOf keeps the listed order for the log.
        statusMap = when (SharedData.appMode) {
            AppMode.CMA -> mutableMapOf(
                DiagnosisType.FFA_PORE to false,
                DiagnosisType.CMA_SEBUM_T to false,
                DiagnosisType.CMA_SEBUM_U to false,
                DiagnosisType.CMA_PORE_T to false,
                DiagnosisType.CMA_PORE_U to false,
                DiagnosisType.CMA_IMPURITY_T to false,
                DiagnosisType.CMA_IMPURITY_U to false,
                DiagnosisType.CMA_WRINKLE_LEFT_VSL to false,
                DiagnosisType.CMA_WRINKLE_LEFT_UVL to false,
                DiagnosisType.CMA_WRINKLE_RIGHT_VSL to false,
                DiagnosisType.CMA_WRINKLE_RIGHT_UVL to false,
            )

            AppMode.CNDP -> mutableMapOf(
                DiagnosisType.CNDP_SEBUM_T to false,
                DiagnosisType.CNDP_SEBUM_U to false,
                DiagnosisType.CNDP_PORE_U to false,
                DiagnosisType.CNDP_SPOT_U to false,
                DiagnosisType.CNDP_IMPURITY_U to false,
                DiagnosisType.CNDP_WRINKLE_LEFT_VSL to false,
                DiagnosisType.CNDP_SENSITIVITY_REDNESS_U to false,
            )

            AppMode.FREE, AppMode.WAYSKIN -> mutableMapOf(
                DiagnosisType.FFA_PORE to false,
            )

        }
        printStatusMap()
    }

    /**
     * Makes the batch count as finished at the next updateStatus and forces the outcome to FAILED.
     * It broadcasts nothing by itself.
     */
    fun setPreAnalysisError() {
        Timber.d(" ")
        isPreAnalysisInError = true
    }

    /**
     * Marks the sebum types as received without any response, so completion no longer waits for
     * them. It must run after resetStatus, which would otherwise overwrite these entries. Because
     * it neither checks nor broadcasts, completion is noticed only at the next updateStatus. FREE
     * and WAYSKIN have no sebum entries, so nothing changes in those modes.
     */
    fun skipSebumAnalysis() {
        when (SharedData.appMode) {
            AppMode.CMA -> {
                statusMap[DiagnosisType.CMA_SEBUM_T] = true
                statusMap[DiagnosisType.CMA_SEBUM_U] = true
            }
            AppMode.CNDP -> {
                statusMap[DiagnosisType.CNDP_SEBUM_T] = true
                statusMap[DiagnosisType.CNDP_SEBUM_U] = true
            }
            else -> { }
        }
    }

    /**
     * NONE is never added to statusMap, so a NONE call only records an error. An error on FFA_PORE
     * sets isFFAInError, and an error on any other type, NONE included, sets
     * isProfessionalAnalysisInError. The type is marked received either way, so a failed type
     * still counts toward completion. Example in CNDP mode: after six of the seven types report,
     * one false entry remains and nothing is sent; the seventh call sends SUCCESS, or FAILED if
     * any error flag was set.
     */
    fun updateStatus(diagnosisType: DiagnosisType, isError: Boolean) {
        Timber.d("diagnosisType=$diagnosisType, isError=$isError")
        if (diagnosisType != DiagnosisType.NONE) {
            statusMap[diagnosisType] = true
        }
        if (isError) {
            if (diagnosisType == DiagnosisType.FFA_PORE) {
                isFFAInError = true
            } else {
                isProfessionalAnalysisInError = true
            }
        }
        printStatusMap()
        sendConditionalBroadcast()
    }

    private fun sendConditionalBroadcast() {
        // Send the overall result only once, when all responses arrived or an error occurred
        if (!isCloudAnalysisCompletedSent && (isAllResponseReceivedOrProfAnalysisInError())) {
            // An FFA error does not end the batch early, but it still makes the outcome FAILED
            // here.
            sendBroadcast(
                if (!isPreAnalysisInError && !isFFAInError && !isProfessionalAnalysisInError) {
                    CLOUD_ANALYSIS_SUCCESS
                } else {
                    CLOUD_ANALYSIS_FAILED
                }
            )
            // Set after sending, so that responses still arriving for this batch cannot produce a
            // second outcome.
            isCloudAnalysisCompletedSent = true
        }
    }

    /**
     * Builds an Intent carrying only the action, with no extras, and passes it to the
     * ContextWrapper overload that takes an Intent.
     */
    private fun sendBroadcast(action: String) {
        val intent = Intent(action)
        Timber.d("action=$action")
        sendBroadcast(intent)
    }

    /**
     * An FFA error alone never makes this true. It does not need to, because a failed FFA_PORE is
     * already marked received in statusMap.
     */
    fun isAllResponseReceivedOrProfAnalysisInError() : Boolean {
        val falseValuesMap = statusMap.filterValues { it == false }
        val isAllResponseReceived = falseValuesMap.isEmpty()
        val isAllResponseReceivedOrProfAnalysisInError = isAllResponseReceived || isPreAnalysisInError || isProfessionalAnalysisInError
        Timber.d("""
                    isAllResponseReceived=$isAllResponseReceived
                    isProfessionalAnalysisInError=$isProfessionalAnalysisInError
                    isAllResponseReceivedOrProfAnalysisInError=$isAllResponseReceivedOrProfAnalysisInError
                """.trimIndent())
        return isAllResponseReceivedOrProfAnalysisInError
    }

    /**
     * In CNDP mode FFA_PORE is not in statusMap, so the lookup gives null and only the error flags
     * can make this true.
     */
    fun isFFAResponseReceived() : Boolean {
        val isFfaResponseReceived = statusMap[DiagnosisType.FFA_PORE] == true
        val isFfaResponseReceivedOrInError = isFfaResponseReceived || isPreAnalysisInError || isFFAInError
        Timber.d("""
                    isFfaResponseReceived=$isFfaResponseReceived
                    isFfaResponseReceivedOrInError=$isFfaResponseReceivedOrInError
                """.trimIndent())

        return isFfaResponseReceivedOrInError
    }

    private fun isAllSensitivityResponseReceived(): Boolean {
        val sensitivityDiagnosisTypes = statusMap.filterKeys { it in DiagnosisType.sensitivityList }

        val nonSensitivityFalseValuesMap = sensitivityDiagnosisTypes.filterValues { !it }
        val isAllResponseReceived = nonSensitivityFalseValuesMap.isEmpty()

        Timber.d("return=$isAllResponseReceived")
        return isAllResponseReceived
    }

    private fun printStatusMap() {
        var string = """
                    isPreAnalysisInError=$isPreAnalysisInError
                    isFFAInError=$isFFAInError
                    isProfessionalAnalysisInError=$isProfessionalAnalysisInError
                    List of status map entries:
                """.trimIndent()

        for ((dt, isReceived) in statusMap) {
            string += "diagnosisType=$dt, isReceived=$isReceived\n"
        }
        Timber.d(string)
    }

    /**
     * The body is read only when status is 200. The algorithm, capture zone and LED ids are turned
     * into a DiagnosisType through getCMADiagnosisType. If the result maps to NONE, a professional
     * error is recorded and no row is stored.
     */
    override fun onRequestCmaSkinAnalysisSuccess(jsonObject: JSONObject) {
        Timber.d("jsonObject=$jsonObject")

        try {
            val status = jsonObject.getInt("status")
            Timber.d("status=$status")
            if(status == 200){
                val body = jsonObject.getJSONObject("body")
                val analysisId = body.getInt("analysis_id")
                val algorithmId = body.getInt("algorithm_id")
                val algorithmType = AlgorithmType.fromCloudId(algorithmId)
                val capturedZoneCodeId = body.getInt("capture_zone_code")
                val capturedZoneCode = CapturedZoneCode.fromCloudId(capturedZoneCodeId)
                val ledInfoId = body.getInt("led_info")
                val ledInfo = LedInfo.fromCloudId(ledInfoId)

                Timber.d("analysisId=$analysisId")
                Timber.d("algorithmId=$algorithmId, algorithmType=$algorithmType")
                Timber.d("capturedZoneCodeId=$capturedZoneCodeId, capturedZoneCode=$capturedZoneCode")
                Timber.d("ledInfoId=$ledInfoId, ledInfo=$ledInfo")

                val diagnosisType = algorithmType.getCMADiagnosisType(capturedZoneCode, ledInfo)
                Timber.d("diagnosisType=$diagnosisType")
                if (diagnosisType != DiagnosisType.NONE) {
                    val values = body.getJSONObject("values")
                    val rawValue = values.getInt("raw_value")
                    val level = values.getInt("level")
                    Timber.d("rawValue=$rawValue")
                    Timber.d("level=$level")

                    val analyzedImage = body.getJSONObject("analyzed_image")
                    val imageUrl = analyzedImage.getString("url")
                    Timber.d("url=$imageUrl")

                    // The row stores raw_value as score and level as adjustedScore. It uses the
                    // locally generated path for this type as the original image and the returned
                    // URL as the analyzed image, with analysis_id kept as cloudId. If
                    // AppDatabase.getInstance() returns null, the safe calls skip the insert and
                    // the type is still marked received.
                    AppDatabase.getInstance()?.analysisEntryDao()?.insert(
                        AnalysisEntryTable(
                            batchId = SharedData.analysisBatch.id!!,
                            type = diagnosisType.id,
                            score = rawValue,
                            adjustedScore = level,
                            originalImagePath = FileNameGenerator(diagnosisType).imageFilePath,
                            analyzedImagePath = imageUrl,
                            cloudId = analysisId
                        )
                    )

                    updateStatus(diagnosisType, false)
                } else {
                    updateStatus(DiagnosisType.NONE, true)
                    Timber.e("Invalid diagnosisType=$diagnosisType")
                }
            }
        } catch (e: JSONException) {
            // All keys are read before the insert, so a missing or mistyped key anywhere in the
            // body ends here as a professional error with no row stored.
            updateStatus(DiagnosisType.NONE, true)
            Timber.e(e)
        }
    }

    /**
     * A failed CMA request cannot be tied to a diagnosis type, so it records a professional error.
     * That ends the batch as FAILED if no outcome has been sent yet.
     */
    override fun onRequestCmaSkinAnalysisError(message: String) {
        Timber.d("message=$message")
        updateStatus(DiagnosisType.NONE, true)
        showToastMessage(message)
    }

    /**
     * The FFA body.data object carries four sub-results. All five sub-objects are read on the
     * calling thread before anything is stored, so a missing one is reported as an FFA error and
     * no row is written.
     */
    override fun onRequestFfaAnalysisSuccess(jsonObject: JSONObject) {
        Timber.d("jsonObject=$jsonObject")

        try {
            val status = jsonObject.getInt("status")
            if(status == 200) {
                val data = jsonObject.getJSONObject("body").getJSONObject("data")

                val spotsJSONObject = data.getJSONObject("spots")
                val poresJSONObject = data.getJSONObject("pores")
                val darkCirclesJSONObject = data.getJSONObject("darkCircles")
                val wrinklesJSONObject = data.getJSONObject("wrinkle")
                val originalImageUrl = data.getJSONObject("originalImage").getString("url")

                // One thread keeps the database inserts off the caller and in order. FFA_PORE is
                // marked received only after the four FFA rows are stored, and in error when one of
                // them fails; the three non-pore types are not in statusMap, so this one update
                // stands for all four.
                val executor = Executors.newSingleThreadExecutor()
                executor.submit {
                    try {
                        processResult(poresJSONObject, DiagnosisType.FFA_PORE, originalImageUrl)
                        processResult(wrinklesJSONObject, DiagnosisType.FFA_WRINKLE, originalImageUrl)
                        processResult(darkCirclesJSONObject, DiagnosisType.FFA_DARK_CIRCLE, originalImageUrl)
                        processResult(spotsJSONObject, DiagnosisType.FFA_SPOT, originalImageUrl)
                        updateStatus(DiagnosisType.FFA_PORE, false)
                    } catch (e: Exception) {
                        Timber.e(e)
                        updateStatus(DiagnosisType.FFA_PORE, true)
                    }
                }
                // shutdown lets the submitted task finish and then stops the thread. A new
                // executor is created for each FFA response.
                executor.shutdown()

            } else {
                // A status other than 200 marks FFA_PORE received and in error, so the outcome
                // will be FAILED without ending the batch early.
                updateStatus(DiagnosisType.FFA_PORE, true)
                Timber.e("jsonObject=$jsonObject")
            }
        } catch (e: JSONException) {
            updateStatus(DiagnosisType.FFA_PORE, true)
            Timber.e(e)
        }
    }

    /**
     * Uses score for both score and adjustedScore and sets no cloudId. The id!! makes a null
     * database instance throw, which the caller's catch turns into an FFA error. A missing score
     * or analyzedImage throws JSONException into the same catch, so rows stored before the failure
     * remain.
     */
    private fun processResult(jsonObject: JSONObject, diagnosisType: DiagnosisType, originalImageUrl: String) {
        val score: Int = jsonObject.getInt("score")
        val analyzedImageUrl = jsonObject.getJSONObject("analyzedImage").getString("url")
        Timber.d("analyzedImageUrl=$analyzedImageUrl")
        Timber.d("score=$score")
        Timber.d("originalImage=$originalImageUrl")

        val id = AppDatabase.getInstance()?.analysisEntryDao()?.insert(
            AnalysisEntryTable(
                batchId = SharedData.analysisBatch.id!!,
                type = diagnosisType.id,
                score = score,
                adjustedScore = score,
                originalImagePath = originalImageUrl,
                analyzedImagePath = analyzedImageUrl
            )
        )
        id!!
    }

    /**
     * A failed FFA request still counts as the FFA response, so the batch can finish once the
     * other types have answered.
     */
    override fun onRequestFfaAnalysisError(message: String) {
        Timber.d("message=$message")
        updateStatus(DiagnosisType.FFA_PORE, true)
        showToastMessage(message)
    }

    /**
     * Uses the application context, so it can be called without an Activity, and shows the message
     * for the long duration.
     */
    fun showToastMessage(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }



    override fun onCloudAnalysisPreRequest() {
        Timber.d(" ")
    }

    /**
     * Handles a CNDP result that arrives as a JSON string. The type is mapped through
     * getCndpDiagnosisType instead of the CMA mapping.
     */
    override fun onCloudAnalysisResponseValue(data: String?) {
        Timber.d("data=$data")

        try {
            val response = JSONObject(data!!)
            val status = response.getInt("status")
            // function and msg are read before the status check, so a response that lacks either
            // one counts as an error even when its status is 200.
            val function = response.getString("function")
            val msg = response.getString("msg")
            Timber.d("status=$status")

            if(status == 200){
                val body = response.getJSONObject("body")
                val analysisId = body.getInt("analysis_id")
                val algorithmId = body.getInt("algorithm_id")
                val algorithmType = AlgorithmType.fromCloudId(algorithmId)
                val capturedZoneCodeId = body.getInt("capture_zone_code")
                val capturedZoneCode = CapturedZoneCode.fromCloudId(capturedZoneCodeId)
                val ledInfoId = body.getInt("led_info")
                val ledInfo = LedInfo.fromCloudId(ledInfoId)

                Timber.d("analysisId=$analysisId")
                Timber.d("algorithmId=$algorithmId, algorithmType=$algorithmType")
                Timber.d("capturedZoneCodeId=$capturedZoneCodeId, capturedZoneCode=$capturedZoneCode")
                Timber.d("ledInfoId=$ledInfoId, ledInfo=$ledInfo")

                val diagnosisType = algorithmType.getCndpDiagnosisType(capturedZoneCode, ledInfo)
                Timber.d("diagnosisType=$diagnosisType")
                if (diagnosisType != DiagnosisType.NONE) {
                    val values = body.getJSONObject("values")
                    val level = values.getInt("level")
                    // Unlike the CMA path, raw_value and outputFilePath are optional here, while
                    // level is still required. A missing raw_value is stored as score 0.
                    val rawValue = if (values.has("raw_value")) { values.getInt("raw_value") } else { 0 }
                    Timber.d("rawValue=$rawValue")
                    Timber.d("level=$level")

                    val imageUrl : String
                    if (body.has("outputFilePath")) {
                        val outputFilePath = body.getJSONObject("outputFilePath")
                        imageUrl = outputFilePath.getString("url")
                    } else {
                        imageUrl = ""
                    }
                    Timber.d("url=$imageUrl")

                    AppDatabase.getInstance()?.analysisEntryDao()?.insert(
                        AnalysisEntryTable(
                            batchId = SharedData.analysisBatch.id!!,
                            type = diagnosisType.id,
                            score = rawValue,
                            adjustedScore = level,
                            originalImagePath = FileNameGenerator(diagnosisType).imageFilePath,
                            analyzedImagePath = imageUrl,
                            cloudId = analysisId
                        )
                    )

                    updateStatus(diagnosisType, false)
                } else {
                    updateStatus(DiagnosisType.NONE, true)
                    Timber.e("Invalid diagnosisType=$diagnosisType")
                }
            } else {
                // The error is recorded before the error key is read, so a response without that
                // key still marks the batch. The JSONException that follows only logs and calls
                // updateStatus again, which sends nothing new because the FAILED outcome has
                // already gone out.
                updateStatus(DiagnosisType.NONE, true)
                val error = response.getString("error")
                showToastMessage("function=$function\nmsg=$msg\nerror=$error")
            }

        } catch (e: JSONException) {
            updateStatus(DiagnosisType.NONE, true)
            Timber.e(e)
        }
    }

    /**
     * The code is only logged. Any response error counts as a professional error and can end the
     * batch as FAILED.
     */
    override fun onCloudAnalysisResponseError(code: Int) {
        Timber.d("code=$code")
        updateStatus(DiagnosisType.NONE, true)
    }

    override fun onCloudAnalysisCancelRequest() {
        Timber.d(" ")
    }
}
