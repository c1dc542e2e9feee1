/*
 * Bulk-inserts product rows, clears the whole table, and reads products all together or by type.
 */
package com.dratavo.code.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dratavo.code.database.tables.ProductTable

@Dao
interface ProductDao {
    @Insert
    fun insert(productTableList: List<ProductTable>)

    @Query("DELETE FROM product")
    fun deleteAllProducts()

    @Query("SELECT * FROM product")
    fun getAll(): List<ProductTable>

    /**
     * Without wildcards this matches the whole type, ignoring ASCII case.
     */
    @Query("SELECT * FROM product WHERE product_type LIKE :productType")
    fun getByType(productType: String): List<ProductTable>
}
