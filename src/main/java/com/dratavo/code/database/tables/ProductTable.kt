package com.dratavo.code.database.tables

/**
 * Plain holder with no checks; name, imagePath and url default to empty strings.
 */
data class ProductTable(
    var id: Int,
    var type: Int,
    var name: String = "",
    var imagePath: String = "",
    var url: String = ""
)
