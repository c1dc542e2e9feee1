/*
 * Registers itself as the ViewPager's page change listener, tracks the current page through
 * onPageSelected and setCurrentItem, and passes every page event on to at most one outside
 * listener. Dots are counted from the pager's adapter each time they are drawn, so
 * notifyDataSetChanged only needs to redraw. setViewPager must be called before setCurrentItem,
 * which otherwise throws.
 */
package com.dratavo.code.customui.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one a page of the ViewPager it follows: the current page's dot is filled, the
 * others are outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot radius is 4 dp in pixels, e.g. 8 px at density 2, with an outline stroke one third
        // of that.
        radius = 4 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again only redraws; it neither re-registers nor re-reads the
        // current item.
        if (viewPager == view) {
            invalidate();
            return;
        }
        if (viewPager != null) {
            // The previous pager is unhooked so its page changes no longer move these dots.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // view must not be null; a null pager throws NullPointerException here.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // Set here as well, so the filled dot follows the requested page without waiting for a
        // callback.
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one listener is kept; a new call replaces it and null stops forwarding.
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private int pageCount() {
        // With no pager or no adapter, the count is 0 and no dots are drawn.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for one dot plus its stroke: a radius of 8 gives ceil(16 + 2.67) = 19 px, plus
        // vertical padding.
        int height = (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        // Width is the suggested minimum unless the parent sets it; the dots are centred in
        // whatever width results.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        float gap = 3 * radius;
        // Dot centres are 3 radii apart and centred on the full width: 3 dots, gap 24, width 200
        // give left = (200 - 48) / 2 = 76, so x = 76, 100, 124.
        float left = (getWidth() - (count - 1) * gap) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // Only the dot at currentPage is filled; a currentPage outside 0 to count - 1 leaves
            // every dot outlined.
            canvas.drawCircle(left + i * gap, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }
}
