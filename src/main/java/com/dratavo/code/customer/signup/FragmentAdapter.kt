/*
 * Supplies the six sign-up steps to a ViewPager2 in a fixed order, from email and mobile through
 * to consent.
 */
package com.dratavo.code.customer.signup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentAdapter(fragment  : FragmentActivity) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return 6
    }

    override fun createFragment(position: Int): Fragment {
        when(position) {
            0 -> return EmailMobileFragment()
            1 -> return GenderFragment()
            2 -> return BirthYearFragment()
            3 -> return EthinicityFragment()
            4 -> return SkinToneFragment()
            5 -> return ConsentFragment()
        }

        // Any position outside 0 to 5 falls back to a new email and mobile step.
        return EmailMobileFragment()
    }
}
