/*
 * Pairs an analysis type id with the label a spinner shows.
 */
package com.dratavo.code.analysishistory.compareimages

data class AnalysisDataModel(
    var id: Int? = null,
    var analysistype: String? = null
) {
    override fun toString(): String {
        return analysistype!!
    }
}
