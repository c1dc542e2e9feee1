/*
 * Converts database product rows into product entries as an RxJava mapping function.
 */
package com.dratavo.code.models

import com.dratavo.code.database.tables.ProductTable
import io.reactivex.functions.Function

/**
 * Mapper for [ProductData].
 */
@Deprecated("This class will be deleted soon.")
class ProductDataMapper() : Function<List<ProductTable>, List<ProductData>> {

  override fun apply(input: List<ProductTable>): List<ProductData> {
    // Each row becomes one entry in the same order, with label, fileName and showAddButton left at
    // their defaults; an unknown type id makes fromId throw, so the whole list fails.
    return input.map { productTable ->
      ProductData(
          id = productTable.id,
          productType = ProductType.fromId(productTable.type),
          path = productTable.imagePath,
          url = productTable.url
      )
    }
  }
}
