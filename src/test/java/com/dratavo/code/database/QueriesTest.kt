/*
 * Checks CustomerDao's name and mobile searches and ProductDao's lookup by type against
 * AppDatabase under Robolectric. Each test inserts its own rows, and the @After closes the
 * database and drops the instance.
 */
package com.dratavo.code.database

import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.ProductTable
import com.dratavo.code.models.ProductType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueriesTest {

    /**
     * Opened as the test object is built. !! fails the test if AppDatabase yields no instance.
     */
    private val db = AppDatabase.getInstance()!!

    @After
    fun closeDatabase() {
        db.close()
        AppDatabase.destroyInstance()
    }

    @Test
    fun customerSearchesMatchTheFullNameOfEnabledCustomersOnly() {
        db.customerDao().insertAll(listOf(
            CustomerTable(firstName = "Anna", lastName = "Berg", email = "anna@mail.example"),
            CustomerTable(firstName = "Annika", lastName = "Dahl", enabled = false),
            CustomerTable(firstName = "Carl", lastName = "Berg", mobile = "0701234")
        ))
        // A last-name key matches both rows that share it. The disabled row is left out even
        // though its first name contains "ann" in the next search, and "ann" still matches a
        // capitalised first name.
        assertEquals(listOf("Anna Berg", "Carl Berg"), db.customerDao().searchCustomerByName("Berg").map { it.name })
        assertEquals(listOf("Anna Berg"), db.customerDao().searchCustomerByName("ann").map { it.name })
        // The key is a substring in the middle of the stored mobile, not a prefix.
        assertEquals("Carl", db.customerDao().searchCustomerByMobile("1234").single().firstName)
    }

    @Test
    fun productsSavedByTheManagerAreFoundByTheirType() {
        // As ProductManagerViewModel saves them and ProductPagerViewModel reads them back.
        db.productDao().insert(listOf(
            ProductTable(0, ProductType.SEBUM.id, "Oil control", "/p/1.png"),
            ProductTable(0, ProductType.PORE.id, "Pore care", "/p/2.png")
        ))
        // getByType takes the type id as a string and returns only rows of that type.
        assertEquals(listOf("Oil control"), db.productDao().getByType(ProductType.SEBUM.id.toString()).map { it.name })
    }
}
