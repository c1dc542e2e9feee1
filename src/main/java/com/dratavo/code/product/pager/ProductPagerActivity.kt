/*
 * Shows a swipeable pager of recommended products and opens the current product's web link in a
 * browser. onInit first creates the view model, then extractIntentExtras reads the analysis group
 * and selected type from the intent. It asks the view model to load products for every type of
 * that group and keeps the resulting list. An empty list ends the screen with a toast. Otherwise
 * the adapter and page indicator are wired to the pager, which opens on the first product of the
 * selected type, and the Learn more button asks the adapter for the current page's URL.
 */
package com.dratavo.code.product.pager

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.ProductData
import com.dratavo.code.models.ProductType

import kotlinx.android.synthetic.main.product_pager_activity.*

import timber.log.Timber

class ProductPagerActivity : BaseActivity() {

    /**
     * Default used when the intent carries no extras; extractIntentExtras overwrites it otherwise.
     */
    private var selectedProductType = ProductType.PORE
    /**
     * Start page for the pager; stays 0 when no product has the selected type.
     */
    private var productTypeIndex = 0
    private lateinit var viewModel: ProductPagerViewModel
    /**
     * Stays empty when there are no extras, which makes onInit finish the activity.
     */
    private var productDataList: List<ProductData> = listOf()
    private lateinit var adapter: ProductPagerAdapter

    companion object {
        const val EXTRA_ANALYSIS_GROUP =
            "EXTRA_ANALYSIS_GROUP"
        const val EXTRA_SELECTED_PRODUCT_TYPE =
            "EXTRA_SELECTED_PRODUCT_TYPE"
    }

    override fun onInit() {
        val txtTitle: TextView = findViewById(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.product_recommendation)
        // Must be assigned before extractIntentExtras, which calls fetchProductsByType on it.
        viewModel = ViewModelProviders.of(this).get(ProductPagerViewModel::class.java)
        extractIntentExtras()
        Timber.d("selectedProductType=$selectedProductType")
        Timber.d("productDataList=$productDataList")
        if (productDataList.isEmpty()) {
            Toast.makeText(this, R.string.no_list_of_products, Toast.LENGTH_LONG).show()
            finish()
            // Returning here skips the button setup, so the listener never reaches the
            // uninitialised adapter.
            return
        } else {
            adapter = ProductPagerAdapter(this, productDataList)
            viewPager.adapter = adapter
            circlePageIndicator.setViewPager(viewPager)
            productTypeIndex = 0
            var index = 0
            // Start on the first product of the selected type
            for (product in productDataList) {
                // Matches on enum name, e.g. types [A, B, B] with B selected gives index 1, so the
                // pager opens on page 1.
                if (product.productType.name == selectedProductType.name) {
                    productTypeIndex = index
                    break
                }
                index++
            }
            viewPager.currentItem = productTypeIndex
        }
        btnLearnMore.setOnClickListener {
            // currentItem indexes the same list the adapter was built from, so the page and the
            // URL agree.
            val urlToBrowse = adapter.getUrlLink(viewPager.currentItem)
            Timber.d("Browsing to url=$urlToBrowse")
            if (urlToBrowse.isNotEmpty()) {
                val browsingToUrl: Uri = Uri.parse(
                    if (urlToBrowse.startsWith("http://") || urlToBrowse.startsWith(
                            "https://"
                        )
                    ) urlToBrowse else "http://$urlToBrowse"
                )
                val intent = Intent(Intent.ACTION_VIEW, browsingToUrl)
                startActivity(intent)
            } else {
                MessageDialog(this, getString(R.string.no_product_url)).show()
            }
        }
    }

    private fun extractIntentExtras() {
        // Without extras the fields keep their defaults and the product list stays empty.
        if (null != intent.extras) {
            val extras = intent.extras!!
            val analysisGroup = extras.run {
                // getInt returns 0 when the key is absent.
                val analysisGroupValue = getInt(EXTRA_ANALYSIS_GROUP)
                AnalysisGroup.fromId(analysisGroupValue)
            }
            // The default is computed even when the key is present, and indexing [0] throws if the
            // group yields no types.
            val selectedProductTypeValue = extras.getInt(
                EXTRA_SELECTED_PRODUCT_TYPE,
                ProductType.getByAnalysisGroup(analysisGroup)[0].id
            )

            selectedProductType = ProductType.fromId(selectedProductTypeValue)
            // Types are fetched in the group's order, and each call appends, so the list is
            // grouped by type in that order.
            ProductType.getByAnalysisGroup(analysisGroup).forEach {
                viewModel.fetchProductsByType(it)
            }
            productDataList = viewModel.getProducts()
        }
    }

    override fun onGetContentViewResource() = R.layout.product_pager_activity
}
