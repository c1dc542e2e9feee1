/*
 * Animates up to six white dots along the spokes of a radar chart, one per skin measure. setLevel
 * stores the chart geometry and each axis maximum, then starts a Handler chain that redraws every
 * 10 ms. Both the handler and onDraw raise the current values, and onDraw places each dot by
 * passing its spoke's anchor and the clamped value to GetPoint. Current values, maxima, the center
 * and the radius are the state these three paths share. A maximum of -1 hides that axis and keeps
 * it from advancing.
 */
package com.dratavo.code.analysisresult.radarchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dratavo.code.R;

public class CndpRadarChartView extends View {
	
	/**
	 * Current animated values: they start at -1 and only ever increase. setLevel does not reset
	 * them, so a later call with a lower max draws that axis at its max straight away.
	 */
	private int mSensitivity = -1;
	private int mDarkCircles = -1;
	private int mSpots = -1;
	private int mWrinkles = -1;
	private int mPores = -1;
	private int mAcne = -1;
	private float density = 1;
	
	/**
	 * Target values from setLevel, read as a percent of the spoke length; -1 keeps an axis hidden
	 * and idle.
	 */
	private int maxSensitivity = 100;
	private int maxDarkCircles = 100;
	private int maxSpots = 100;
	private int maxWrinkles = 100;
	private int maxPores = 100;
	private int maxAcne = 100;
	
	/**
	 * One center value serves as both x and y, so the chart fits a square of side 2*rc; r only
	 * sets how far the top and bottom anchors reach.
	 */
	private int rc = 250;
	private int r = 245;
	
	/**
	 * Animation tick: each message redraws, then reschedules itself after 10 ms while any current
	 * value of a shown axis (max above -1) has not yet passed its max. Each tick adds 7 per axis,
	 * and every onDraw adds 2 more.
	 */
	private Handler mHandler = new Handler(){
		// The Handler is built without a looper argument, so ticks run on the looper of the thread
		// that constructed the view.
		public void handleMessage(Message msg) {
			if( msg.what == 0) {
				postInvalidate();
				// The reschedule test runs before the increments, so one more tick follows the
				// step that carries the last value past its max; that final tick only redraws.
				if((maxSensitivity > -1 && maxSensitivity >= mSensitivity) || (maxDarkCircles > -1 && maxDarkCircles >= mDarkCircles) || (maxSpots > -1 && maxSpots >= mSpots) || (maxWrinkles > -1 && maxWrinkles >= mWrinkles) || (maxPores > -1 && maxPores >= mPores) || (maxAcne > -1 && maxAcne >= mAcne)) {
					mHandler.sendEmptyMessageDelayed(0, 10);					
				}
				
				// Only axes with a max above -1 advance, so a value can overshoot its max by up to
				// one step; onDraw draws it at the max.
				if(maxSensitivity > -1 && maxSensitivity >= mSensitivity)
					mSensitivity+=7;
				if(maxDarkCircles > -1 && maxDarkCircles >= mDarkCircles)
					mDarkCircles+=7;
				if(maxSpots > -1 && maxSpots >= mSpots)
					mSpots+=7;
				if(maxWrinkles > -1 && maxWrinkles >= mWrinkles)
					mWrinkles+=7;
				if(maxPores > -1 && maxPores >= mPores)
					mPores+=7;
				if(maxAcne > -1 && maxAcne >= mAcne)
					mAcne+=7;
			}
		}
	
	};
	
	public CndpRadarChartView(Context context) {
		super(context);
        density = getContext().getResources().getDisplayMetrics().density;
	}
	
	public CndpRadarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
        density = getContext().getResources().getDisplayMetrics().density;
	}
	
	public CndpRadarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getContext().getResources().getDisplayMetrics().density;
    }
	
	public CndpRadarChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
        density = getContext().getResources().getDisplayMetrics().density;
	}
	
	/**
	 * 
	 * @param _rc Chart center coordinate
	 * @param _r Circle's radius
	 * @param sensitivity .. etc - percentage of skin problems
	 */
	public void setLevel(int _rc, int _r, int sensitivity, int darkcircles, int spots, int wrinkles, int pores, int acne) {
		// Each call posts another first tick after 100 ms; a call made while a chain is still
		// running starts a second chain, and both keep adding 7 until every value passes its max.
		this.rc = _rc;
		this.r = _r;
		this.maxSensitivity = sensitivity;
		this.maxDarkCircles = darkcircles;
		this.maxSpots = spots;
		this.maxWrinkles = wrinkles;
		this.maxPores = pores;
		this.maxAcne = acne;
		
		mHandler.sendEmptyMessageDelayed(0, 100);
		
		// Debug logging only; the local density below shadows the field and is not stored, so
		// onDraw uses the value set in the constructors.
		Log.d("TEST", "maxSensitivity: " + maxSensitivity);
		Log.d("TEST", "maxDarkCircles: " + maxDarkCircles);
		Log.d("TEST", "maxSpots: " + maxSpots);
		Log.d("TEST", "maxWrinkles: " + maxWrinkles);
		Log.d("TEST", "maxPores: " + maxPores);
		Log.d("TEST", "maxAcne: " + maxAcne);
		
		int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        float density = getContext().getResources().getDisplayMetrics().density;
		Log.d("TEST", "densityDpi : " + densityDpi);
		Log.d("TEST", "density : " + density);
	}
	
	public void onDraw(Canvas canvas) {
		Point[] p = new Point[9];
		Paint whitePaint = new Paint();
		whitePaint.setColor(getResources().getColor(R.color.white));
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setAntiAlias(true);
		
		// Anchor offsets are scaled by k = rc/100, so they read as percents of the center
		// distance; with rc = 250, k = 2.5 and the upper-right anchor is (470, 120).
		float k = rc / 100.f;
		p[0] = new Point(rc, rc);
		// dev nudges the top anchor right and the bottom one left by 1.2% of rc; with rc = 250 and
		// r = 245 the top anchor is (253, -5), 10 px past the circle.
		double dev = k * 1.2;
		// 1
		p[1] = new Point((int)(rc + dev), rc - r - 10);
		// 2
		p[2] = new Point((int)(rc + k * 88), (int)(rc - k * 52));
		// 3
		p[3] = new Point((int)(rc + k * 90), (int)(rc + k * 53));
		// 4 
		p[4] = new Point((int)(rc - dev), rc + r + 10);
		// 5
		p[5] = new Point((int)(rc - k * 90), (int)(rc + k * 52));
		// 6
		p[6] = new Point((int)(rc - k * 91), (int)(rc - k * 52));
		
		// Spokes are filled in the order sensitivity top, dark circles upper right, spots lower
		// right, acne bottom, wrinkles lower left, pores upper left, which is not the setLevel
		// parameter order.
		p[1] = GetPoint(p[1], p[0], Math.min(mSensitivity, maxSensitivity), 100.0);
		p[2] = GetPoint(p[2], p[0], Math.min(mDarkCircles, maxDarkCircles), 100.0);
		p[3] = GetPoint(p[3], p[0], Math.min(mSpots, maxSpots), 100.0);
		p[4] = GetPoint(p[4], p[0], Math.min(mAcne, maxAcne), 100.0);
		p[5] = GetPoint(p[5], p[0], Math.min(mWrinkles, maxWrinkles), 100.0);
		p[6] = GetPoint(p[6], p[0], Math.min(mPores, maxPores), 100.0);
		
		// 8 dp in pixels, e.g. 16 px at density 2.
		int radius = (int)(density*8);
		// These steps of 2 add to the handler's 7 and also run on any redraw the system triggers.
		if(maxSensitivity > -1 && maxSensitivity >= mSensitivity)
			mSensitivity+=2;
		if(maxDarkCircles > -1 && maxDarkCircles >= mDarkCircles)
			mDarkCircles+=2;
		if(maxSpots > -1 && maxSpots >= mSpots)
			mSpots+=2;
		if(maxWrinkles > -1 && maxWrinkles >= mWrinkles)
			mWrinkles+=2;
		if(maxPores > -1 && maxPores >= mPores)
			mPores+=2;
		if(maxAcne > -1 && maxAcne >= mAcne)
			mAcne+=2;
		
		if(maxSensitivity > -1)
			canvas.drawCircle(p[1].x, p[1].y, radius, whitePaint);
		if(maxDarkCircles > -1)
			canvas.drawCircle(p[2].x, p[2].y, radius, whitePaint);
		if(maxSpots > -1)
			canvas.drawCircle(p[3].x, p[3].y, radius, whitePaint);
		if(maxAcne > -1)
			canvas.drawCircle(p[4].x, p[4].y, radius, whitePaint);
		if(maxWrinkles > -1)
			canvas.drawCircle(p[5].x, p[5].y, radius, whitePaint);
		if(maxPores > -1)
			canvas.drawCircle(p[6].x, p[6].y, radius, whitePaint);
	}
	
	/**
	 * Maps value k out of kmax onto the spoke from center cp toward p1: the dot covers 4/5 of the
	 * offset in proportion to k and is then pushed out a further 1/10, so it runs from 10% of the
	 * way at k = 0 to 90% at k = kmax. With center (250, 250), anchor (253, -5) and k = 50: dy =
	 * 255, ry1 = 204, offset 102 gives y = 148, then minus (int)25.5 gives (251, 123).
	 */
	public Point GetPoint(Point p1, Point cp, double k, double kmax)
	{
		// Direction is split off so dx and dy are magnitudes, then reapplied to the result.
		boolean right = p1.x > cp.x ? true : false;
		boolean down = p1.y > cp.y ? true : false;
		
		float dx = right ? p1.x - cp.x : cp.x - p1.x;
		float dy = down ? p1.y - cp.y : cp.y - p1.y;
	
		
		float dx1 = dx/5f;
		float dy1 = dy/5f;
		float rx1 = dx - dx1;
		float ry1 = dy - dy1;
		
		Point cp1 = new Point();
		cp1.x = (int)(k * rx1 / kmax);
		cp1.y = (int)(k * ry1 / kmax);
		cp1.x = right ? (cp1.x + cp.x) : (cp.x - cp1.x);
		cp1.y = down ? (cp1.y + cp.y) : (cp.y - cp1.y);
		
		// When p1 shares a coordinate with the center, that coordinate stays on the center.
		if(p1.x == cp.x)
			cp1.x = cp.x;
		if(p1.y == cp.y)
			cp1.y = cp.y;
		
		// correct point
		cp1.x = right ? (cp1.x + (int)(dx1/2f)) : (cp1.x - (int)(dx1/2f));
		cp1.y = down ? (cp1.y + (int)(dy1/2f)) : (cp1.y - (int)(dy1/2f));
		
		return cp1;
	}
	
	private boolean ON = false;
	public void setOn(boolean send) {
		this.ON = send;
	}
}
