/*
 * Room queries over the customer table. The substring searches wrap their argument as LIKE '%…%',
 * so an empty argument matches all rows and a % or _ in the input acts as a wildcard; SQLite LIKE
 * ignores ASCII case. Most reads keep only enabled = 1 rows, and several also skip the reserved
 * customer id 1.
 */
package com.dratavo.code.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.dratavo.code.database.tables.CustomerTable

@Dao
interface CustomerDao {
    @Insert
    fun insert(customerTable: CustomerTable): Long

    /**
     * Deleting and inserting run in one transaction: if insertAll fails, for instance on a key
     * that clashes with the kept row 1, the deletion is rolled back too, and observers never see
     * the table half emptied.
     */
    @Transaction
    fun reinsertAll(customerList: List<CustomerTable>) {
        deleteAll()
        insertAll(customerList)
    }

    @Insert
    fun insertAll(customerList: List<CustomerTable>)

    @Update
    fun update(customerTable: CustomerTable)

    @Query("SELECT * FROM customer WHERE enabled = 1 AND (name LIKE '%' || :name || '%' OR email LIKE '%' || :name || '%')")
    fun getByName(name: String): List<CustomerTable>

    @Query("SELECT * FROM customer WHERE (email LIKE '%' || :email || '%') AND enabled = 1 order by name asc")
    fun searchCustomerByEmail(email: String): List<CustomerTable>

    @Query("SELECT * FROM customer WHERE (mobile LIKE '%' || :mobile || '%') AND enabled = 1 order by name asc")
    fun searchCustomerByMobile(mobile: String): List<CustomerTable>

    /**
     * The integer id is compared as text, so searching "1" also finds ids 10, 21 and 31.
     */
    @Query("SELECT * FROM customer WHERE (id LIKE '%' || :id || '%') AND enabled = 1 order by name asc")
    fun searchCustomerById(id: String): List<CustomerTable>

    @Query("SELECT * FROM customer WHERE (name LIKE '%' || :name || '%') AND enabled = 1 order by name asc")
    fun searchCustomerByName(name: String): List<CustomerTable>

    /**
     * Unlike getByKeyword this keeps customer id 1 in the results.
     */
    @Query("SELECT * FROM customer WHERE enabled = 1 AND (name LIKE '%' || :keyword || '%' OR email LIKE '%' || :keyword || '%')")
    fun getByKeywordLive(keyword: String): LiveData<List<CustomerTable>>

    @Query("SELECT * FROM customer WHERE id <> 1 AND enabled = 1 AND (name LIKE '%' || :keyword || '%' OR email LIKE '%' || :keyword || '%')")
    fun getByKeyword(keyword: String): List<CustomerTable>

    @Query("SELECT * FROM customer WHERE id <> 1 AND enabled = 1 AND (mobile LIKE '%' || :keyword || '%' OR email LIKE '%' || :keyword || '%')")
    fun getCustomerByEmailOrMobile(keyword: String): List<CustomerTable>

    /**
     * With no wildcards this matches the whole email, case-insensitive for ASCII in SQLite; the
     * result is null when no customer has that email.
     */
    @Query("SELECT * FROM customer WHERE email LIKE :email")
    fun getCustomerByEmail(email: String): CustomerTable?

    @Query("SELECT * FROM customer")
    fun getAll(): List<CustomerTable>

    @Query("SELECT * FROM customer WHERE enabled = 1 ORDER BY id ASC")
    fun getAllLive(): LiveData<List<CustomerTable>>

    /**
     * Highest id, counting disabled customers and the reserved row 1.
     */
    @Query("SELECT * FROM customer order by id desc limit 1")
    fun getLast(): CustomerTable

    /**
     * A disabled customer gives null here, the same as a missing one.
     */
    @Query("SELECT * FROM customer WHERE id = :id AND enabled = 1")
    fun getCustomerById(id: Long): CustomerTable?

    @Query("DELETE FROM customer WHERE id = :id")
    fun delete(id: Long)

    @Query("DELETE FROM customer WHERE id <> 1")
    fun deleteAll()
}
