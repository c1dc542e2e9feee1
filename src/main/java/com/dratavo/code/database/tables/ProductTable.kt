/*
 * Room entity for the product table; its type field is stored in the product_type column, and id
 * has no default.
 */
package com.dratavo.code.database.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "product")
data class ProductTable(
    @PrimaryKey(autoGenerate = true)
    var id: Int,
    @ColumnInfo(name = "product_type")
    var type: Int,
    var name: String = "",
    var imagePath: String = "",
    var url: String = ""
)
