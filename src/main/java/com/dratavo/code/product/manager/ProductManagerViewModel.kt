/*
 * Keeps an editable set of product slots grouped by ProductType for a screen, loading them from
 * the product table and writing them back. initData fills the per-type lists from the DAO.
 * rebuildAllProductsList then flattens them into allProducts in ProductType order and publishes
 * that list through products. Edits by id, adds and deletes change a per-type list and rebuild
 * again, so labels, add-button flags and file names are recomputed after each change.
 * saveAllProducts replaces the stored rows with the slots that have an image path.
 */
package com.dratavo.code.product.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.ProductDao
import com.dratavo.code.database.tables.ProductTable
import com.dratavo.code.models.ProductData
import com.dratavo.code.models.ProductType

import kotlinx.coroutines.launch

import timber.log.Timber

class ProductManagerViewModel : ViewModel() {

    companion object {
        /**
         * Slot limit per type: once a type holds this many entries, its last one gets no add
         * button.
         */
        const val MAX_PRODUCT_COUNT = 3
    }

    /**
     * Last id handed out; new slots take ++productIndex. After loading it holds the id of the last
     * row the DAO returned.
     */
    private var productIndex = 0
    /**
     * Published view of allProducts; each rebuild sets it to that same list object.
     */
    private val allProductsLive = MediatorLiveData<List<ProductData>>()

    private fun getProductDao() : ProductDao {
        // The !! throws a NullPointerException if the database instance or its DAO is null.
        return AppDatabase.getInstance()?.productDao()!!
    }

    private val allProducts = mutableListOf<ProductData>()
    private val moistureProducts = mutableListOf<ProductData>()
    private val sebumProducts = mutableListOf<ProductData>()
    private val poreProducts = mutableListOf<ProductData>()
    private val wrinkleProducts = mutableListOf<ProductData>()
    private val darkCircleProducts = mutableListOf<ProductData>()
    private val spotProducts = mutableListOf<ProductData>()
    private val impurityProducts = mutableListOf<ProductData>()
    private val sensitivityProducts = mutableListOf<ProductData>()

    private val _saveProductsResult = MutableLiveData<Boolean>()
    var saveProductsResult: LiveData<Boolean> = _saveProductsResult

    fun initData() {
        fetchProducts()
    }

    /**
     * The when is used as an expression without else, so it must cover every ProductType and each
     * type always maps to a list.
     */
    private fun getProductList(productType: ProductType): MutableList<ProductData> {
        return when (productType) {
            ProductType.DARK_CIRCLE -> darkCircleProducts
            ProductType.HYDRATION -> moistureProducts
            ProductType.SEBUM -> sebumProducts
            ProductType.PORE -> poreProducts
            ProductType.IMPURITY -> impurityProducts
            ProductType.SENSITIVITY -> sensitivityProducts
            ProductType.WRINKLE -> wrinkleProducts
            ProductType.SPOT -> spotProducts
        }
    }

    private fun fetchProducts() {
        // Both the flat list and every per-type list are emptied first, so a repeated initData
        // rebuilds from the database without keeping old entries, and its empty slots get the
        // same ids again.
        productIndex = 0
        allProducts.clear()
        ProductType.values().forEach {
            getProductList(it).clear()
        }
        val products = getProductDao().getAll()
        products.forEach {
            // Tracks the row id so that slots created later continue numbering from the last
            // loaded row.
            productIndex = it.id
            // Rows keep their stored ids; the stored file name is not read back but is recomputed
            // in the rebuild.
            val pData = ProductData(it.id, ProductType.fromId(it.type), path = it.imagePath, url = it.url)
            getProductList(pData.productType).add(pData)
        }

        rebuildAllProductsList()
    }

    private fun rebuildAllProductsList(updateUI: Boolean = true) {
        allProducts.clear()
        ProductType.values().forEach { productType ->
            Timber.d("REBUILDING--------------------")
            Timber.d("ProductList="+productType.name)
            var products = getProductList(productType)
            // Every type keeps at least one (empty) slot
            if(products.isEmpty()) {
                val newProduct= ProductData(++productIndex, productType)
                products.add(newProduct)
            }
            products.forEachIndexed { index, productData ->
                Timber.d("id="+productData.id)
                Timber.d("productType="+productData.productType.name)
                Timber.d("fileName="+productData.fileName)
                Timber.d("path="+productData.path)
                Timber.d("url="+productData.url)
                // Only the last slot shows an add button, and only while the list size differs
                // from MAX_PRODUCT_COUNT: with two slots, index 1 gives 1+1=2, so it shows; with
                // three, 2+1=3 hides it.
                productData.showAddButton = index == (products.lastIndex) && index+1 != MAX_PRODUCT_COUNT
                // Only the first slot of a type carries the type's string resource as a heading;
                // the others get 0.
                if(index==0) {
                    productData.label = productType.stringId
                }else {
                    productData.label = 0
                }

                if(productData.path.isNotEmpty()) {
                    // Names come from position, so a second SPOT slot with an image becomes
                    // SPOT2.PNG, and deleting an earlier slot renumbers it on the next rebuild.
                    productData.fileName = productType.name + (index+1) + ".PNG"
                }

            }
            allProducts.addAll(products)
        }
        printAllProductList()
        if(updateUI) {
            // This is setValue, so it must run on the main thread; with updateUI false the lists
            // are rebuilt without notifying observers.
            allProductsLive.value = allProducts
        }
    }

    private fun printAllProductList() {
        allProducts.forEach { productData ->
            Timber.d("PRINTING--------------------")
            Timber.d("id="+productData.id)
            Timber.d("productType="+productData.productType.name)
            Timber.d("fileName="+productData.fileName)
            Timber.d("path="+productData.path)
            Timber.d("url="+productData.url)
        }
    }

    val products: LiveData<List<ProductData>> get() {
        return allProductsLive
    }

    fun updateProductImagePath(id: Int, path: String) {
        // allProducts only supplies the slot's type; the edit goes to the matching object in its
        // per-type list. An unknown id does nothing, and an unchanged path skips the rebuild.
        val product = allProducts.firstOrNull { it.id==id }
        product?.let {
            val p = getProductList(it.productType).firstOrNull{ it.id == id }
            if(p?.path != path) {
                p?.path = path
                rebuildAllProductsList()
            }
        }
    }

    fun updateProductUrl(id: Int, url: String) {
        // Same lookup as updateProductImagePath; the url feeds no derived field, but a change
        // still republishes the list.
        val product = allProducts.firstOrNull { it.id==id }
        product?.let {
            val p = getProductList(it.productType).firstOrNull{ it.id == id }
            if(p?.url != url) {
                p?.url = url
                rebuildAllProductsList()
            }
        }
    }

    fun deleteProduct(product: ProductData) {
        val products = getProductList(product.productType)
        // If this empties the type, the rebuild adds a fresh blank slot with a new id.
        products.removeAll {
            it.id == product.id
        }
        rebuildAllProductsList()
    }

    fun addProduct(product: ProductData) {
        val products = getProductList(product.productType)
        // Only the argument's type is used; a blank slot with the next id is appended to the end
        // of that type's list.
        products.add(ProductData(++productIndex, product.productType))
        rebuildAllProductsList()
    }

    fun saveAllProducts() {
        // Runs in viewModelScope, so the work is cancelled if the ViewModel is cleared.
        viewModelScope.launch {
            Timber.d("allProducts="+allProducts)
            // Every row is deleted before the insert, so the table ends up holding exactly the
            // slots that have an image, with the ids and file names from the last rebuild.
            getProductDao().deleteAllProducts()
            val pTables = mutableListOf<ProductTable>()
            allProducts.forEach {
                if(it.path.isNotEmpty()) {
                    Timber.d("SAVING--------------------")
                    Timber.d("id="+it.id)
                    Timber.d("productType="+it.productType.name)
                    Timber.d("fileName="+it.fileName)
                    Timber.d("path="+it.path)
                    Timber.d("url="+it.url)
                    pTables.add( ProductTable(it.id, it.productType.id, it.fileName, it.path, it.url))
                }
            }
            getProductDao().insert(pTables)
            // postValue lets observers learn that the save finished; only true is ever posted
            // here.
            _saveProductsResult.postValue(true)
        }
    }


}
