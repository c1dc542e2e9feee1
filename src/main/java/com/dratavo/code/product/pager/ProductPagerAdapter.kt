/*
 * Builds one pager page per product and hands back each product's URL by position. instantiateItem
 * inflates a page, loads the product image from its path with Glide, sets the type label from the
 * type's string resource and adds the page to the container. destroyItem removes the page again.
 * The page view itself serves as the page key, which isViewFromObject checks by identity.
 */
package com.dratavo.code.product.pager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.dratavo.code.R
import com.dratavo.code.models.ProductData

class ProductPagerAdapter(
    val context: Context,
    private val productDataList: List<ProductData>,
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with no parent and attached by hand through addView below, as PagerAdapter
        // requires.
        val view = LayoutInflater.from(context).inflate(R.layout.product_pager_item, null)
        val imgProduct = view.findViewById<ImageView>(R.id.imgProduct)
        val txtProductType = view.findViewById<TextView>(R.id.txtProductType)
        Glide.with(context)
            .load(productDataList[position].path)
            .into(imgProduct)
        txtProductType.text =
            context.resources.getString(productDataList[position].productType.stringId)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return productDataList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return `object` === view
    }

    fun getUrlLink(position: Int): String {
        // The position must lie within the list; the activity passes viewPager.currentItem.
        return productDataList[position].url
    }
}
