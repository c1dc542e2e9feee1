/*
 * Draws one product row. The row has a label header, then either capture and select buttons while
 * no file is chosen, or the image with delete and URL controls once one is, plus an optional add
 * button. bind reads everything from productData and puts the attribute listeners on the holder's
 * views. unbind removes those listeners so a recycled view keeps none from an older row. The paste
 * and clear buttons change the URL field themselves, then pass that field, not the button, to
 * urlPasteOrDeleteButtonClickListener.
 */
package com.dratavo.code.product.manager.epoxy

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.dratavo.code.DratavoApplication
import com.dratavo.code.R
import com.dratavo.code.customui.BaseEpoxyHolder
import com.dratavo.code.models.ProductData
import timber.log.Timber

@EpoxyModelClass(layout = R.layout.model_product_manager_cardview)
abstract class ProductManagerModel : EpoxyModelWithHolder<ProductManagerModel.Holder>() {

    /**
     * bind reads label, fileName, path, url and showAddButton from this and throws if it is still
     * null.
     */
    @EpoxyAttribute
    var productData: ProductData? = null

    @EpoxyAttribute
    var captureImageButtonClickListener: View.OnClickListener? = null

    @EpoxyAttribute
    var searchImageButtonClickListener: View.OnClickListener? = null

    @EpoxyAttribute
    var deleteProductButtonClickListener: View.OnClickListener? = null

    @EpoxyAttribute
    var urlPasteOrDeleteButtonClickListener: View.OnClickListener? = null

    @EpoxyAttribute
    var urlEditTextFocusChangeListener: View.OnFocusChangeListener? = null

    @EpoxyAttribute
    var addProductButtonClickListener: View.OnClickListener? = null

    override fun bind(holder: Holder) {
        Timber.d("EPOXY MODEL BIND--------------------")
        Timber.d("id=%s", productData?.id)
        Timber.d("productType=%s", productData?.productType?.name)
        Timber.d("name=%s", productData?.fileName)
        Timber.d("path=%s", productData?.path)
        Timber.d("url=%s", productData?.url)

        // A null productData throws here. A label of 0 counts as no string resource, so both the
        // header and its divider line are hidden.
        val label = productData?.label!!
        if (label != 0) {
            holder.lblProductType.visibility = View.VISIBLE
            holder.lblProductType.text = holder.lblProductType.context.getString(label)
            holder.lineProductType.visibility = View.VISIBLE
        } else {
            holder.lblProductType.visibility = View.GONE
            holder.lineProductType.visibility = View.GONE
        }

        // A non-empty fileName switches the row to display mode. Each branch sets both layouts'
        // visibility because a recycled view may still be in the other mode.
        if (productData?.fileName!!.isNotEmpty()) {

            holder.layoutInputImage.visibility = View.GONE
            holder.layoutDisplayImage.visibility = View.VISIBLE

            // Glide is started with the application context, so the load follows the application's
            // lifecycle rather than this view's screen.
            Glide.with(DratavoApplication.appContext()).load(productData?.path!!).into(holder.imgProduct)

            holder.btnDeleteProduct.setOnClickListener(deleteProductButtonClickListener)

            holder.layoutUrl.visibility = View.VISIBLE
            holder.edtUrl.setText(productData?.url)
            holder.edtUrl.onFocusChangeListener = urlEditTextFocusChangeListener
            // A new lambda is made on each bind because it must reach this holder's edtUrl.
            holder.btnPasteUrl.setOnClickListener {
                val clipboard = holder.btnPasteUrl.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                try {
                    // The first clipboard item's text replaces the field, and null text from an
                    // empty clipboard leaves it empty. Any exception is only logged, and the
                    // listener below still runs.
                    holder.edtUrl.setText(clipboard.primaryClip?.getItemAt(0)?.text)
                } catch (e: Exception) {
                    Timber.e(e)
                }
                urlPasteOrDeleteButtonClickListener?.onClick(holder.edtUrl)
            }
            // Clearing the field goes through the same listener as pasting, so the controller
            // receives an empty URL.
            holder.btnDeleteUrl.setOnClickListener {
                holder.edtUrl.setText("")
                urlPasteOrDeleteButtonClickListener?.onClick(holder.edtUrl)
            }
        } else {
            holder.layoutInputImage.visibility = View.VISIBLE
            holder.btnCaptureImage.setOnClickListener(captureImageButtonClickListener)
            holder.btnSelectImage.setOnClickListener(searchImageButtonClickListener)
            holder.layoutDisplayImage.visibility = View.GONE
            // Clearing the bitmap stops a picture from an earlier row showing in this recycled
            // view.
            holder.imgProduct.setImageBitmap(null)
            holder.layoutUrl.visibility = View.GONE
        }

        // This throws if productData is null. The add button gets its listener only while it is
        // shown.
        val isShowAddButton = productData?.showAddButton!!
        if (isShowAddButton) {
            holder.btnAddProduct.visibility = View.VISIBLE
            holder.btnAddProduct.setOnClickListener(addProductButtonClickListener)
        } else {
            holder.btnAddProduct.visibility = View.GONE
        }
    }

    /**
     * Every listener that bind may have set is removed here, including the ones from the branch
     * this bind did not take.
     */
    override fun unbind(holder: Holder) {
        holder.btnCaptureImage.setOnClickListener(null)
        holder.btnSelectImage.setOnClickListener(null)
        holder.btnDeleteProduct.setOnClickListener(null)
        holder.edtUrl.onFocusChangeListener = null
        holder.btnPasteUrl.setOnClickListener(null)
        holder.btnDeleteUrl.setOnClickListener(null)
        holder.btnAddProduct.setOnClickListener(null)
    }

    /**
     * Each property is a BaseEpoxyHolder delegate keyed by a view id in
     * model_product_manager_cardview.
     */
    class Holder : BaseEpoxyHolder() {
        val lineProductType by bind<View>(R.id.lineProductType)
        val lblProductType by bind<TextView>(R.id.lblProductType)
        val layoutInputImage by bind<LinearLayout>(R.id.layoutInputImage)
        val btnCaptureImage by bind<Button>(R.id.btnCaptureImage)
        val btnSelectImage by bind<Button>(R.id.btnSelectImage)
        val layoutDisplayImage by bind<ConstraintLayout>(R.id.layoutDisplayImage)
        val imgProduct by bind<ImageView>(R.id.imgProduct)
        val btnDeleteProduct by bind<Button>(R.id.btnDeleteProduct)
        val layoutUrl by bind<RelativeLayout>(R.id.layoutUrl)
        val edtUrl by bind<EditText>(R.id.edtUrl)
        val btnPasteUrl by bind<Button>(R.id.btnPasteUrl)
        val btnDeleteUrl by bind<Button>(R.id.btnDeleteUrl)
        val btnAddProduct by bind<Button>(R.id.btnAddProduct)
    }
}
