/*
 * Holds one product entry, with empty or false defaults for the optional fields.
 */
package com.dratavo.code.models

data class ProductData(
  var id: Int,
  var productType: ProductType,
  var label: Int = 0,
  var fileName: String = "",
  var path: String = "",
  var url: String = "",
  var showAddButton: Boolean = false
)
