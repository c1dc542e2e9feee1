/*
 * Contract for a page indicator that follows a ViewPager, takes a start page, and forwards
 * page-change events to a listener.
 */
package com.dratavo.code.customui.pageindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator  extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
