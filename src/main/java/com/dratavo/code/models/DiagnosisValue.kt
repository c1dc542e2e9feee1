/*
 * Mutable holder for one named diagnosis parameter, its value and analysis id.
 */
package com.dratavo.code.models

data class DiagnosisValue(
    var diagnosis: String = "",
    var parameterName: String = "",
    var diagnosisValue: Int = 0,
    var diagnosisAnalysisId: Int = 0
)
