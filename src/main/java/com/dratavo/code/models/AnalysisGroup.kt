/*
 * Maps each numeric analysis group id to its AppMode and to the DiagnosisType list of that group.
 * fromId throws a RuntimeException for any unlisted id.
 */
package com.dratavo.code.models

enum class AnalysisGroup(val id: Int, val appMode: AppMode) {
	FFA(1, AppMode.FREE),
	WAYSKIN(2, AppMode.WAYSKIN),
	CMA(3, AppMode.CMA),
	CNDP(4, AppMode.CNDP);

	val diagnosisList: List<DiagnosisType>
		get() = when (this) {
			FFA -> DiagnosisType.ffaDiagnosisList
			// WAYSKIN has no diagnosis types, so callers get an empty list.
			WAYSKIN -> listOf()
			CMA -> DiagnosisType.cmaDiagnosisList
			CNDP -> DiagnosisType.cndpDiagnosisList
		}

	companion object {
		fun fromId(id: Int): AnalysisGroup {
			return values().firstOrNull { it.id == id } ?: throw RuntimeException("Invalid id=$id")
		}
	}
}
