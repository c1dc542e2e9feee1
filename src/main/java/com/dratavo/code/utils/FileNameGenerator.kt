/*
 * Builds a file name for captured images out of twenty underscore-joined fields. The fields come
 * from the current customer, device, analysis batch and weather data in SharedData, and from the
 * diagnosis type passed in. Each field starts as an "XX"-style placeholder. The init block fills
 * the customer fields, then the secondary constructors fill the diagnosis fields, while location,
 * device id, model name, date and time are read once at construction, so SharedData must be
 * populated before an instance is made. The name is then reused for the .jpg, .cpg and per-angle
 * image and mask paths under one directory.
 */
package com.dratavo.code.utils

import android.os.Build
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import java.io.File
import org.threeten.bp.format.DateTimeFormatter
import timber.log.Timber

class FileNameGenerator() {
    private var subjectId = "XX"
    private var gender = "XX"
    private var age = "XX"
    private var skinColor = "SGXX"
    private var ethnicity = "XX"
    private val location = getLocation()
    private var email = "XX"
    private val companyName = "XX"
    /**
     * Date and time both come from the analysis batch rather than the clock, so every file made
     * for one batch shares them.
     */
    private val currentDate = SharedData.analysisBatch.date.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
    private val currentTime = SharedData.analysisBatch.date.format(DateTimeFormatter.ofPattern("HHmmss"))
    private var capturedZoneCode = "XX"
    private val deviceId = getDeviceId()
    private var ledInfo = "XX"
    private var algorithm = "XXVXX"
    private var productCode = "XX"
    private val deviceModelName = getAndroidDeviceModelName()
    private val operatingSystemCode = "And"
    private val moistureResult = "MTXX_MUXX_MLXX"
    private var finalResult = "FRXX"
    private val aiResult = "ARXX"
    private val SEPARATOR = "_"
    val directoryPath: String

    init {
        // Only the subject id depends on login; the other customer fields are copied whether or
        // not a customer is logged in.
        this.subjectId = if (SharedPref.isCustomerLoggedIn()) SharedData.customer.id.toString() else "XX"
        this.gender = SharedData.customer.genderType.code
        this.ethnicity = SharedData.customer.ethnicityType.code
        this.skinColor = SharedData.customer.skinColorType.code
        this.age = SharedData.customer.getAgeString()
        this.email = SharedData.customer.emailAddress
        directoryPath = Constants.IMAGE_CLIENT_PATH
    }

    /**
     * Passes -1 so the final result keeps its FRXX placeholder.
     */
    constructor(diagnosisType: DiagnosisType) : this(diagnosisType, -1)

    // A result of -1 keeps the default final result.
    constructor(diagnosisType: DiagnosisType, result: Int) : this() {
        // Runs after the init block, so these diagnosis values replace the placeholders set there.
        this.ledInfo = diagnosisType.ledInfo.code
        this.algorithm = diagnosisType.algorithmType.modalityName + "V01"
        this.capturedZoneCode = diagnosisType.capturedZoneCode.code
        this.productCode = SharedData.device.deviceType.name
        // For example, a result of 3 makes finalResult FR3.
        if (result != -1) {
            this.finalResult = "FR${result}"
        }
    }

    private fun getLocation(): String {
        return if (SharedData.weatherData.hasCityData) {
            SharedData.weatherData.city
        } else {
            // If location not given - passing selected language.
            SharedPref.selectedLanguage
        }
    }

    private fun getDeviceId(): String {
        // Underscores become hyphens so the id adds no extra separators to fileName; an empty id
        // becomes XX.
        val data = SharedData.device.deviceId.replace("_","-")
        return data.ifEmpty { "XX" }
    }

    fun getAndroidDeviceModelName(): String {
        val manufacturer = Build.MANUFACTURER
        var model = Build.MODEL
        val modelLowerCase = model.lowercase()
        val manufacturerLowerCase = manufacturer.lowercase()

        // Prefixes the manufacturer unless the model already starts with it, ignoring case:
        // manufacturer abc with model Pad 7 gives Abc-Pad7, while model abc Pad gives AbcPad.
        if (!modelLowerCase.startsWith(manufacturerLowerCase)) {
            model = "$manufacturer-$model"
        }

        model = capitalize(model)
        model = model.replace(" ", "")

        return model.ifEmpty { "XX" }
    }

    private fun capitalize(str: String): String {
        if (str.isEmpty()) {
            return ""
        }
        var result = str
        val firstChar = str[0]
        // Only the first character changes; the rest keeps its case.
        if (!Character.isUpperCase(firstChar)) {
            result = Character.toUpperCase(firstChar) + str.substring(1)
        }
        return result
    }

    fun displayFileName() {
        Timber.d(
            """
                        subjectId=$subjectId
                        gender=$gender
                        age=$age
                        skinColor=$skinColor
                        ethnicity=$ethnicity
                        location=$location
                        email=$email
                        companyName=$companyName
                        capturedZoneCode=$capturedZoneCode
                        deviceId=$deviceId
                        ledInfo=$ledInfo
                        algorithm=$algorithm
                        productCode=$productCode
                        deviceModelName=$deviceModelName
                        operatingSystemCode=$operatingSystemCode
                        moistureResult=$moistureResult
                        finalResult=$finalResult
                        aiResult=$aiResult
                    """.trimIndent()
        )
    }

    /**
     * Recomputed on each access but from fields fixed at construction, so repeated reads give the
     * same name. The moisture placeholder holds its own underscores, so splitting the name on the
     * separator yields more than twenty pieces.
     */
    val fileName: String
        get() = subjectId + SEPARATOR  +
                gender + SEPARATOR +
                age + SEPARATOR +
                skinColor + SEPARATOR +
                ethnicity + SEPARATOR +
                location + SEPARATOR +
                email + SEPARATOR +
                companyName + SEPARATOR +
                currentDate + SEPARATOR +
                currentTime + SEPARATOR +
                capturedZoneCode + SEPARATOR +
                deviceId + SEPARATOR +
                ledInfo + SEPARATOR +
                algorithm + SEPARATOR +
                productCode + SEPARATOR +
                deviceModelName + SEPARATOR +
                operatingSystemCode + SEPARATOR +
                moistureResult + SEPARATOR +
                finalResult + SEPARATOR +
                aiResult

    fun getImageFileName(): String {
        return "${fileName}.jpg"
    }

    val imageFilePath: String
        get() = "$directoryPath${File.separator}${fileName}.jpg"

    val cpgFilePath: String
        get() = "$directoryPath${File.separator}${fileName}.cpg"

    /**
     * Adds the facial angle text as a further suffix; the mask path below differs only in its .txt
     * extension.
     */
    fun getFFAImageFilePath(facialAngle: FacialAngle): String {
        return "${directoryPath}${File.separator}${fileName}_${facialAngle.text}.jpg"
    }

    fun getFFAMaskFilePath(facialAngle: FacialAngle): String {
        return "${directoryPath}${File.separator}${fileName}_${facialAngle.text}.txt"
    }
}
