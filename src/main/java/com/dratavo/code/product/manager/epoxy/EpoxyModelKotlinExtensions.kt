/*
 * Builds a ProductManagerModel_, runs the caller's builder block on it, and adds it to this
 * controller.
 */
package com.dratavo.code.product.manager.epoxy

import com.airbnb.epoxy.EpoxyController

inline fun EpoxyController.productManager(modelInitializer: ProductManagerModelBuilder.() -> Unit) {
    ProductManagerModel_().apply(modelInitializer).addTo(this)
}
