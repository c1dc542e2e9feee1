/*
 * Animates up to five dots along the spokes of a radar chart, each a white fill with a dark gray
 * ring. setLevel stores the geometry and per-axis maxima and starts a Handler chain that redraws
 * every 10 ms. The handler and onDraw both advance the current values, and onDraw positions each
 * dot through GetPoint from its spoke anchor and the clamped value. An axis whose maximum is -1 is
 * neither drawn nor advanced.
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

public class RadarChartView extends View {
	
	/**
	 * Current animated values, starting at -1 and only increasing; setLevel leaves them as they
	 * are, so lowering a max shows that axis at the new max at once.
	 */
	private int mMoistureT = -1;
	private int mMoistureU = -1;
	private int mWrinkles = -1;
	private int mPores = -1;
	private int mAcne = -1;
	private float density = 1;
	
	/**
	 * Targets from setLevel as a percent of spoke length; -1 hides the axis and stops its
	 * animation.
	 */
	private int maxMoistureT = 100;
	private int maxMoistureU = 100;
	private int maxWrinkles = 100;
	private int maxPores = 100;
	private int maxAcne = 100;
	
	/**
	 * rc is the center's x and y alike; r only positions the top anchor.
	 */
	private int rc = 250;
	private int r = 245;
	
	/**
	 * Redraws and reschedules every 10 ms while any value of a shown axis (max above -1) is still at
	 * or below its max. Each tick adds 7, and every onDraw adds 2.
	 */
	private Handler mHandler = new Handler(){
		// Built without a looper argument, so ticks run on the looper of the thread that made the
		// view.
		public void handleMessage(Message msg) {
			if( msg.what == 0) {
				postInvalidate();
				// Tested before incrementing, so a final tick after the last value crosses its max
				// only redraws.
				if((maxMoistureT > -1 && maxMoistureT >= mMoistureT) || (maxMoistureU > -1 && maxMoistureU >= mMoistureU) || (maxWrinkles > -1 && maxWrinkles >= mWrinkles) || (maxPores > -1 && maxPores >= mPores) || (maxAcne > -1 && maxAcne >= mAcne)) {
					mHandler.sendEmptyMessageDelayed(0, 10);					
				}
				
				if(maxMoistureT > -1 && maxMoistureT >= mMoistureT)
					mMoistureT+=7;
				if(maxMoistureU > -1 && maxMoistureU >= mMoistureU)
					mMoistureU+=7;
				if(maxWrinkles > -1 && maxWrinkles >= mWrinkles)
					mWrinkles+=7;
				if(maxPores > -1 && maxPores >= mPores)
					mPores+=7;
				if(maxAcne > -1 && maxAcne >= mAcne)
					mAcne+=7;
			}
		}
	
	};
	
	public RadarChartView(Context context) {
		super(context);
        density = getContext().getResources().getDisplayMetrics().density;
	}
	
	public RadarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
        density = getContext().getResources().getDisplayMetrics().density;
	}
	
	public RadarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getContext().getResources().getDisplayMetrics().density;
    }
	
	
	/**
	 * 
	 * @param _rc Chart center coordinate
	 * @param _r Circle's radius
	 * @param moistureT .. etc - percentage of skin problems
	 */
	public void setLevel(int _rc, int _r, int moistureT, int moistureU, int wrinkles, int pores, int acne) {
		// Every call posts a new first tick; calling again mid-animation runs a second chain
		// beside the first, doubling the handler's steps until all values pass their maxima.
		this.rc = _rc;
		this.r = _r;
		this.maxMoistureT = moistureT;
		this.maxMoistureU = moistureU;
		this.maxWrinkles = wrinkles;
		this.maxPores = pores;
		this.maxAcne = acne;
		
		mHandler.sendEmptyMessageDelayed(0, 100);
		
		// Logging only; the local density shadows the field, and onDraw keeps using the
		// constructor's value.
		Log.d("TEST", "maxMoistureT: " + maxMoistureT);
		Log.d("TEST", "maxMoistureU: " + maxMoistureU);
		Log.d("TEST", "maxWrinkles: " + maxWrinkles);
		Log.d("TEST", "maxPores: " + maxPores);
		Log.d("TEST", "maxAcne: " + maxAcne);
		
		int densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        float density = getContext().getResources().getDisplayMetrics().density;
		Log.d("TEST", "densityDpi : " + densityDpi);
		Log.d("TEST", "density : " + density);
	}
	
	public void onDraw(Canvas canvas) {
		Point[] p = new Point[8];
		// New Paint objects each frame; the fill and the 3 px stroke share one center and radius,
		// so the ring outlines the white dot.
		Paint fillPaint = new Paint();
		fillPaint.setColor(getResources().getColor(R.color.white));
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		
		Paint borderPaint = new Paint();
		borderPaint.setColor(getResources().getColor(R.color.darkGray));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		borderPaint.setAntiAlias(true);
		
		// k = rc/100 turns the percent offsets into pixels; with rc = 250 the upper-right anchor
		// is (495, 172), as 250 - 77.5 truncates to 172.
		float k = rc / 100.f;
		p[0] = new Point(rc, rc);
		// With rc = 250 and r = 245 the top anchor is (253, -7), 12 px beyond the circle and
		// nudged right by dev.
		double dev = k * 1.2;
		// 1
		p[1] = new Point((int)(rc + dev), rc - r - 12);
		// 2
		p[2] = new Point((int)(rc + k * 98), (int)(rc - k * 31));
		// 3
		p[3] = new Point((int)(rc + k * 62), (int)(rc + k * 83));
		// 4 
		p[4] = new Point((int)(rc - k * 60), (int)(rc + k * 85));
		// 5
		p[5] = new Point((int)(rc - k * 98), (int)(rc - k * 33));
		
		// Spokes in order: moisture T top, wrinkles upper right, acne lower right, pores lower
		// left, moisture U upper left, unlike the setLevel parameter order.
		p[1] = GetPoint(p[1], p[0], Math.min(mMoistureT, maxMoistureT), 100.0);
		p[2] = GetPoint(p[2], p[0], Math.min(mWrinkles, maxWrinkles), 100.0);
		p[3] = GetPoint(p[3], p[0], Math.min(mAcne, maxAcne), 100.0);
		p[4] = GetPoint(p[4], p[0], Math.min(mPores, maxPores), 100.0);
		p[5] = GetPoint(p[5], p[0], Math.min(mMoistureU, maxMoistureU), 100.0);
		
	
		// 8 dp in pixels, e.g. 24 px at density 3.
		int radius = (int)(density*8);
		// Values advance after the points are computed, so each frame shows the value from before
		// this increment; a value past its max is drawn at the max.
		if(maxMoistureT > -1 && maxMoistureT >= mMoistureT)
			mMoistureT+=2;
		if(maxMoistureU > -1 && maxMoistureU >= mMoistureU)
			mMoistureU+=2;
		if(maxWrinkles > -1 && maxWrinkles >= mWrinkles)
			mWrinkles+=2;
		if(maxPores > -1 && maxPores >= mPores)
			mPores+=2;
		if(maxAcne > -1 && maxAcne >= mAcne)
			mAcne+=2;
		
		if(maxMoistureT > -1) {
			canvas.drawCircle(p[1].x, p[1].y, radius, fillPaint);
			canvas.drawCircle(p[1].x, p[1].y, radius, borderPaint);
		}
		if(maxWrinkles > -1) {
			canvas.drawCircle(p[2].x, p[2].y, radius, fillPaint);
			canvas.drawCircle(p[2].x, p[2].y, radius, borderPaint);
		}
		if(maxAcne > -1) {
			canvas.drawCircle(p[3].x, p[3].y, radius, fillPaint);
			canvas.drawCircle(p[3].x, p[3].y, radius, borderPaint);
		}
		if(maxPores > -1) {
			canvas.drawCircle(p[4].x, p[4].y, radius, fillPaint);
			canvas.drawCircle(p[4].x, p[4].y, radius, borderPaint);
		}
		if(maxMoistureU > -1) {
			canvas.drawCircle(p[5].x, p[5].y, radius, fillPaint);
			canvas.drawCircle(p[5].x, p[5].y, radius, borderPaint);
		}
	}
	
	/**
	 * Places value k out of kmax on the spoke from cp to p1: 4/5 of the offset scaled by k, plus a
	 * fixed outward 1/10, so 10% out at k = 0 and 90% at kmax. For cp (250, 250), p1 (495, 172), k
	 * = 100: x offset 196 plus (int)24.5 gives 470, y offset 62 plus (int)7.8 gives 181. Each part
	 * is truncated separately, so results can sit a pixel or two off the exact fraction.
	 */
	public Point GetPoint(Point p1, Point cp, double k, double kmax)
	{
		// Signs are split off so offsets are magnitudes; the flags put the direction back.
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
		
		// A p1 level with the center on an axis keeps that coordinate on the center.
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
