/*
 * Turns a list of ProductData into one product-manager row model each, and sends every row's
 * button, paste and focus events to an optional listener along with that row's ProductData. The
 * listener is read when an event fires, not when the models are built, so setting it later still
 * works. With no listener set, events are dropped. Delete events reach the listener only when the
 * product's path is non-empty.
 */
package com.dratavo.code.product.manager.epoxy

import android.widget.EditText
import com.airbnb.epoxy.TypedEpoxyController
import com.dratavo.code.R
import com.dratavo.code.models.ProductData
import timber.log.Timber

class ProductManagerController : TypedEpoxyController<List<ProductData>>() {

    var listener: ProductManagerControllerListener? = null

    interface ProductManagerControllerListener {
        fun onCaptureImageButtonClickListener(productData: ProductData)
        fun onSearchImageButtonClickListener(productData: ProductData)
        fun onDeleteImageButtonClickListener(productData: ProductData)
        fun onUrlChangeListener(productData: ProductData, url: String)
        fun onAddProductButtonClickListener(productData: ProductData)
    }

    override fun buildModels(products: List<ProductData>) {

        products.forEach {data ->
            productManager {
                // The id is the data's toString text, so two products with identical text get the
                // same id.
                id(data.toString())
                // A copy: the view model changes its products in place, and a bound model must not change.
                productData(data.copy())
                captureImageButtonClickListener { _ ->
                    listener?.onCaptureImageButtonClickListener(data)
                }
                searchImageButtonClickListener { _ ->
                    listener?.onSearchImageButtonClickListener(data)
                }
                deleteProductButtonClickListener { _ ->
                    if (data.path != "") {
                        listener?.onDeleteImageButtonClickListener(data)
                    }
                }
                // The model passes the URL EditText here, not the clicked button, after it has
                // already changed the text, so the cast holds.
                urlPasteOrDeleteButtonClickListener { view ->
                    val editText = view as EditText
                    listener?.onUrlChangeListener(data, editText.text.toString())
                }
                urlEditTextFocusChangeListener { view, hasFocus: Boolean ->
                    Timber.d("hasFocus=%s", hasFocus)
                    // The typed text is reported only when the URL field loses focus, so editing
                    // sends one update when the user leaves the field.
                    if (!hasFocus && view.id == R.id.edtUrl) {
                        val editText = view as EditText
                        Timber.d("calling focus listener url=" + editText.text)
                        listener?.onUrlChangeListener(data, editText.text.toString())
                    }
                }
                addProductButtonClickListener { _ ->
                    listener?.onAddProductButtonClickListener(data)
                }
            }
        }
    }
}
