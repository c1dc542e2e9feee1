// Part of the replacement of MPAndroidChart (com.github.mikephil.charting), which no registry here
// serves: only the members the app's line chart uses. The chart lays out its content area inside
// the axis labels, legend and extra offsets, and draws grid, axes, labels, the lines with their
// point circles (and values when enabled), the legend and the description on the canvas. Touch
// gestures are not implemented; the app turns them off.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a line chart as a single View: setData and size changes recompute the content rectangle
 * and the x and y ranges, and every onDraw recomputes them again before painting background, grid,
 * axis lines, data, axis labels, legend and description in that order. The inner axis renderers
 * share the chart's paints, content rectangle and ranges, so their output depends on
 * calculateOffsets having run first.
 */
public class LineChart extends View {

    private static final float TEXT_SIZE_DP = 10f;
    private static final float FORM_SIZE_DP = 8f;

    protected AxisRenderer mAxisRendererLeft;
    protected AxisRenderer mAxisRendererRight;
    protected AxisRenderer mXAxisRenderer;

    private Description description;
    private Legend legend;
    private YAxis axisLeft;
    private YAxis axisRight;
    private XAxis xAxis;
    private LineData data;
    private final RectF content = new RectF();
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These four touch flags are only stored and never read, unlike MPAndroidChart, where they
     * switch touch, drag, scale and pinch-zoom handling on or off.
     */
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawBorders;
    /**
     * This defaults to true here, while MPAndroidChart leaves the grid background off until it is
     * set.
     */
    private boolean drawGridBackground = true;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private float visibleXRangeMin;
    private float visibleXRangeMax = Float.MAX_VALUE;
    private float xMin, xMax = 1f, yMin, yMax = 1f;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
        description = new Description();
        legend = new Legend();
        axisLeft = new YAxis();
        axisRight = new YAxis();
        xAxis = new XAxis();
        mAxisRendererLeft = new AxisRenderer(axisLeft, false);
        mAxisRendererRight = new AxisRenderer(axisRight, false);
        mXAxisRenderer = new AxisRenderer(xAxis, true);
        gridPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        textPaint.setTextSize(Utils.convertDpToPixel(TEXT_SIZE_DP));
        textPaint.setColor(Color.DKGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        calculateOffsets();
        invalidate();
    }

    /** Forgets touch tracking; there is none while gestures are not implemented. */
    public void resetTracking() {
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    /** The smallest and largest x span shown at once. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        // These values only clamp the shown x span, which always starts at the data minimum,
        // whereas MPAndroidChart turns them into zoom limits of its viewport.
        visibleXRangeMin = minXRange;
        visibleXRangeMax = maxXRange;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    /** Sets the value ranges and the content rectangle left inside labels, legend and offsets. */
    private void calculateOffsets() {
        float dataXMin = data == null ? 0f : data.getXMin();
        float dataXMax = data == null ? 1f : data.getXMax();
        float dataYMin = data == null ? 0f : data.getYMin();
        float dataYMax = data == null ? 1f : data.getYMax();
        // At least 1 unit is added above and below the data, so y data from 0 to 5 gives a range
        // of -1 to 6. MPAndroidChart pads each side by 10% of the range by default and adds 1 only
        // when the range is zero.
        float ySpace = Math.max((dataYMax - dataYMin) * 0.1f, 1f);
        // Only the left axis sets the y range. The right axis's own minimum and maximum are
        // ignored, and its labels follow the left range, whereas MPAndroidChart scales each axis
        // from the data sets bound to it.
        yMin = axisLeft.getAxisMinimum(dataYMin - ySpace);
        yMax = axisLeft.getAxisMaximum(dataYMax + ySpace);
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float span = Math.max(visibleXRangeMin, Math.min(visibleXRangeMax, dataXMax - dataXMin));
        xMin = dataXMin;
        xMax = span > 0f ? dataXMin + span : dataXMin + 1f;

        float left = Utils.convertDpToPixel(extraLeft);
        float right = Utils.convertDpToPixel(extraRight);
        float top = Utils.convertDpToPixel(extraTop);
        float bottom = Utils.convertDpToPixel(extraBottom);
        if (axisLeft.isEnabled()) {
            left += mAxisRendererLeft.maxLabelWidth() + Utils.convertDpToPixel(axisLeft.getXOffset());
        }
        if (axisRight.isEnabled()) {
            right += mAxisRendererRight.maxLabelWidth() + Utils.convertDpToPixel(axisRight.getXOffset());
        }
        if (xAxis.isEnabled()) {
            float labelSpace = textPaint.getTextSize() + Utils.convertDpToPixel(xAxis.getYOffset());
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += labelSpace;
            } else {
                top += labelSpace;
            }
        }
        if (legend.isEnabled() && !legend.isDrawInsideEnabled() && data != null) {
            float legendSpace = legendHeight() + Utils.convertDpToPixel(legend.getYOffset());
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                bottom += legendSpace;
            } else {
                top += legendSpace;
            }
        }
        content.set(left, top, Math.max(left, getWidth() - right), Math.max(top, getHeight() - bottom));
    }

    private float pixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float pixelY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateOffsets();
        if (drawGridBackground) {
            gridPaint.setStyle(Paint.Style.FILL);
            gridPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, gridPaint);
        }
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        if (drawBorders) {
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(Color.BLACK);
            canvas.drawRect(content, gridPaint);
        }
        // With no data, the axes still draw over the default ranges of 0 to 1 for x and -1 to 2
        // for y. MPAndroidChart instead draws its no-data text and nothing else.
        if (data != null) {
            drawData(canvas);
        }
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        if (data != null && legend.isEnabled()) {
            drawLegend(canvas);
        }
        if (description.isEnabled() && description.getText() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - Utils.convertDpToPixel(description.getXOffset()),
                    getHeight() - Utils.convertDpToPixel(description.getYOffset()), textPaint);
        }
    }

    private void drawData(Canvas canvas) {
        canvas.save();
        canvas.clipRect(content.left - Utils.convertDpToPixel(FORM_SIZE_DP), content.top - Utils.convertDpToPixel(FORM_SIZE_DP),
                content.right + Utils.convertDpToPixel(FORM_SIZE_DP), content.bottom + Utils.convertDpToPixel(FORM_SIZE_DP));
        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            Path path = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float px = pixelX(entries.get(i).getX()), py = pixelY(entries.get(i).getY());
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(path, linePaint);
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            linePaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry entry : entries) {
                float px = pixelX(entry.getX()), py = pixelY(entry.getY());
                linePaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, radius, linePaint);
                linePaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(px, py, radius / 2f, linePaint);
                if (data.isDrawValuesEnabled()) {
                    // Value labels use the left axis's formatter, while MPAndroidChart takes them
                    // from each data set's own value formatter.
                    canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(entry.getY()), px, py - radius * 1.5f, textPaint);
                }
            }
        }
        canvas.restore();
    }

    private float legendHeight() {
        int rows = legend.getOrientation() == Legend.LegendOrientation.VERTICAL ? data.getDataSets().size() : 1;
        return rows * textPaint.getTextSize() * 1.5f;
    }

    private void drawLegend(Canvas canvas) {
        float form = Utils.convertDpToPixel(FORM_SIZE_DP);
        float lineHeight = textPaint.getTextSize() * 1.5f;
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float width = 0f;
        for (ILineDataSet set : data.getDataSets()) {
            float entryWidth = form * 1.5f + textPaint.measureText(set.getLabel() == null ? "" : set.getLabel()) + form;
            width = vertical ? Math.max(width, entryWidth) : width + entryWidth;
        }
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - width) / 2f;
                break;
            case RIGHT:
                x = getWidth() - width - Utils.convertDpToPixel(legend.getXOffset());
                break;
            default:
                x = Utils.convertDpToPixel(legend.getXOffset());
        }
        float offsetY = Utils.convertDpToPixel(legend.getYOffset());
        float y;
        if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            y = getHeight() - offsetY - legendHeight();
        } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER) {
            y = (getHeight() - legendHeight()) / 2f;
        } else {
            y = legend.isDrawInsideEnabled() ? content.top + offsetY : offsetY;
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (ILineDataSet set : data.getDataSets()) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(set.getColor());
            canvas.drawRect(x, y + (lineHeight - form) / 2f, x + form, y + (lineHeight + form) / 2f, linePaint);
            canvas.drawText(label, x + form * 1.5f, y + (lineHeight + textPaint.getTextSize()) / 2f - 2f, textPaint);
            if (vertical) {
                y += lineHeight;
            } else {
                x += form * 2.5f + textPaint.measureText(label);
            }
        }
    }

    /** Draws one axis: its grid lines, axis line and labels. */
    public class AxisRenderer {

        private final AxisBase axis;
        private final boolean horizontal;

        AxisRenderer(AxisBase axis, boolean horizontal) {
            this.axis = axis;
            this.horizontal = horizontal;
        }

        /** The area the grid lines may use: the content widened by a grid line across the axis. */
        public RectF getGridClippingRect() {
            RectF rect = new RectF(content);
            float inset = -gridPaint.getStrokeWidth();
            if (horizontal) {
                rect.inset(inset, 0f);
            } else {
                rect.inset(0f, inset);
            }
            return rect;
        }

        /** Evenly spaced round label values within the axis range. */
        List<Float> labelValues() {
            float min = horizontal ? xMin : yMin, max = horizontal ? xMax : yMax;
            double raw = (max - min) / axis.getLabelCount();
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double step = 10 * magnitude;
            for (double factor : new double[] {1, 2, 2.5, 5}) {
                if (factor * magnitude >= raw) {
                    step = factor * magnitude;
                    break;
                }
            }
            if (horizontal) {
                step = Math.max(1, Math.round(step));
            }
            List<Float> values = new ArrayList<>();
            for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) {
                values.add((float) v);
            }
            return values;
        }

        float maxLabelWidth() {
            float width = 0f;
            for (float value : labelValues()) {
                width = Math.max(width, textPaint.measureText(axis.getValueFormatter().getFormattedValue(value)));
            }
            return width;
        }

        public void renderGridLines(Canvas canvas) {
            if (!axis.isEnabled()) {
                return;
            }
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(Color.rgb(210, 210, 210));
            canvas.save();
            canvas.clipRect(getGridClippingRect());
            if (axis.isDrawGridLinesEnabled()) {
                for (float value : labelValues()) {
                    drawLineAt(canvas, value);
                }
            }
            if (axis instanceof YAxis && ((YAxis) axis).isDrawZeroLineEnabled() && yMin <= 0f && yMax >= 0f) {
                gridPaint.setColor(Color.GRAY);
                drawLineAt(canvas, 0f);
            }
            canvas.restore();
        }

        private void drawLineAt(Canvas canvas, float value) {
            if (horizontal) {
                canvas.drawLine(pixelX(value), content.top, pixelX(value), content.bottom, gridPaint);
            } else {
                canvas.drawLine(content.left, pixelY(value), content.right, pixelY(value), gridPaint);
            }
        }

        void renderAxisLine(Canvas canvas) {
            if (!axis.isEnabled() || !axis.isDrawAxisLineEnabled()) {
                return;
            }
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(Color.GRAY);
            if (horizontal) {
                float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
                canvas.drawLine(content.left, y, content.right, y, gridPaint);
            } else {
                float x = axis == axisLeft ? content.left : content.right;
                canvas.drawLine(x, content.top, x, content.bottom, gridPaint);
            }
        }

        void renderAxisLabels(Canvas canvas) {
            if (!axis.isEnabled()) {
                return;
            }
            float offsetX = Utils.convertDpToPixel(axis.getXOffset()), offsetY = Utils.convertDpToPixel(axis.getYOffset());
            for (float value : labelValues()) {
                String label = axis.getValueFormatter().getFormattedValue(value);
                if (horizontal) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                            ? content.bottom + offsetY + textPaint.getTextSize() : content.top - offsetY;
                    canvas.drawText(label, pixelX(value), y, textPaint);
                } else if (axis == axisLeft) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, content.left - offsetX, pixelY(value) + textPaint.getTextSize() / 3f, textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(label, content.right + offsetX, pixelY(value) + textPaint.getTextSize() / 3f, textPaint);
                }
            }
        }
    }
}
