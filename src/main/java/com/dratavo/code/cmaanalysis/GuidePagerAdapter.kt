package com.dratavo.code.cmaanalysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.dratavo.code.R

/**
 * Shows one guide page per entry of titleList; titleList, stepList and imageList are read with the
 * same position, so all three must keep the same length and order.
 */
class GuidePagerAdapter(private val context: Context): PagerAdapter()  {

    private val titleList = listOf(R.string.hydration_t_zone_guide_title, R.string.hydration_u_zone_guide_title)
    private val stepList = listOf(R.string.hydration_t_zone_guide_step, R.string.hydration_u_zone_guide_step)
    private val imageList = listOf(R.drawable.moisture_guide_1, R.drawable.moisture_guide_2)

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * [.finishUpdate].
     *
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with a null parent so nothing is attached here; the view is added to the
        // container explicitly below, and layout params from the item's root are not applied.
        val view = LayoutInflater.from(context).inflate(R.layout.guide_pager_item, null)
        // The ids are looked up through the com.dratavo.kiosk.myskin R class while the layout comes
        // from com.dratavo.code.R; both must resolve to the ids in guide_pager_item.
        val imageView: ImageView = view.findViewById(com.dratavo.kiosk.myskin.R.id.imageView)
        val txtTitle: TextView = view.findViewById(com.dratavo.kiosk.myskin.R.id.txtTitle)
        val txtStep: TextView = view.findViewById(com.dratavo.kiosk.myskin.R.id.txtStep)

        // A position outside the lists throws IndexOutOfBoundsException; getCount keeps the pager
        // within range.
        imageView.setImageResource(imageList[position])
        txtTitle.text = context.resources.getString(titleList[position])
        txtStep.text = context.resources.getString(stepList[position])

        container.addView(view)
        // The page view itself is the key object, which is what isViewFromObject compares against.
        return view
    }

    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from [.finishUpdate].
     *
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param object The same object that was returned by
     * [.instantiateItem].
     */
    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // The key is always the View returned by instantiateItem, so the cast holds.
        container.removeView(view as View)
    }

    /**
     * Return the number of views available.
     */
    override fun getCount(): Int {
        // Page count comes from titleList alone; stepList and imageList must be at least this
        // long.
        return titleList.size
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by [.instantiateItem]. This method is
     * required for a PagerAdapter to function properly.
     *
     * @param view Page View to check for association with `object`
     * @param object Object to check for association with `view`
     * @return true if `view` is associated with the key object `object`
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Reference equality, since each key is the page view itself.
        return `object` === view
    }
}
