/*
 * Loads products from the database for the pager and keeps adding them to one list across calls.
 * fetchProductsByType queries the DAO by the type id as a string, maps the rows with
 * ProductDataMapper and appends the result. getProducts returns that same list object.
 */
package com.dratavo.code.product.pager

import androidx.lifecycle.ViewModel

import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.ProductDao
import com.dratavo.code.models.ProductData
import com.dratavo.code.models.ProductDataMapper
import com.dratavo.code.models.ProductType

class ProductPagerViewModel: ViewModel() {

    private var productDataList: MutableList<ProductData> = mutableListOf()

    private fun getProductDao(): ProductDao {
        // The !! throws if getInstance returns null.
        return AppDatabase.getInstance()?.productDao()!!
    }

    fun fetchProductsByType(productType: ProductType) {
        val productDataMapper = ProductDataMapper()
        // Appends rather than replaces, so fetching the same type twice adds its products twice.
        productDataList.addAll(productDataMapper.apply(getProductDao().getByType(productType.id.toString())))
    }

    fun getProducts(): List<ProductData> {
        return productDataList
    }

}
