/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;

import java.util.List;

/**
 * A chart with an x axis and two y axes: bars and lines over a grid, the left axis labels, the x
 * labels, the values above the bars and points, and the legend. A tap selects the nearest value.
 * There is no zoom: the whole x range is always shown.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    protected final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final XAxisRenderer xAxisRenderer = new XAxisRenderer(viewPortHandler);
    protected OnChartGestureListener gestureListener;
    protected boolean dragEnabled = true;
    private final GestureDetector gestureDetector;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub handles only taps, double taps, long presses and flings through a
        // GestureDetector. MPAndroidChart's chart uses its own touch listener, which also drags
        // and pinch-zooms.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performGesture(e, ChartTouchListener.ChartGesture.SINGLE_TAP);
                if (gestureListener != null)
                    gestureListener.onChartSingleTapped(e);
                // Here every single tap highlights. The library first checks
                // isHighlightPerTapEnabled and does nothing when it is off.
                selectAt(e.getX());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                performGesture(e, ChartTouchListener.ChartGesture.DOUBLE_TAP);
                if (gestureListener != null)
                    gestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performGesture(e, ChartTouchListener.ChartGesture.LONG_PRESS);
                if (gestureListener != null)
                    gestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (gestureListener != null)
                    gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                return true;
            }
        });
    }

    /**
     * Start and end are sent back to back for one event here, while the library reports start on
     * touch down and end on touch up.
     */
    private void performGesture(MotionEvent e, ChartTouchListener.ChartGesture gesture) {
        if (gestureListener != null) {
            gestureListener.onChartGestureStart(e, gesture);
            gestureListener.onChartGestureEnd(e, gesture);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency dependency) {
        return dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    /**
     * This stub only stores the flag and nothing pans, whereas in the library it turns dragging of
     * the chart on or off.
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public XAxisRenderer getRendererXAxis() {
        return xAxisRenderer;
    }

    /** Without zoom, the highest visible x is the end of the axis. */
    public float getHighestVisibleX() {
        return xAxis.getAxisMaximum();
    }

    public float getLowestVisibleX() {
        return xAxis.getAxisMinimum();
    }

    /** Resets any zoom; the whole range is always shown, so it only redraws. */
    public void fitScreen() {
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mData == null)
            return;
        float pad = mData.getXPadding();
        xAxis.calculate(mData.getXMin() - pad, mData.getXMax() + pad);
        axisLeft.calculate(mData.getYMin(), mData.getYMax());
        axisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    protected BarData barData() {
        if (mData instanceof BarData)
            return (BarData) mData;
        if (mData instanceof CombinedData)
            return ((CombinedData) mData).getBarData();
        return null;
    }

    protected float toPixelX(float x) {
        RectF r = viewPortHandler.getContentRect();
        return r.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * r.width();
    }

    protected float toPixelY(float y) {
        RectF r = viewPortHandler.getContentRect();
        return r.bottom - (y - axisLeft.getAxisMinimum()) / (axisLeft.getAxisMaximum() - axisLeft.getAxisMinimum()) * r.height();
    }

    /** Selects the value nearest to the tapped x and tells the listener. */
    protected void selectAt(float pixelX) {
        if (mData == null)
            return;
        Entry best = null;
        int bestSet = -1;
        float bestDistance = Float.MAX_VALUE;
        List<? extends IDataSet<?>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getValues()) {
                // The nearest value is chosen by pixel x alone over all data sets, with the
                // earlier set winning a tie. The library's highlighter also weighs y distance
                // among values at the closest x.
                float distance = Math.abs(toPixelX(e.getX()) - pixelX);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = e;
                    bestSet = i;
                }
            }
        }
        if (best == null) {
            highlightValues(null);
            if (selectionListener != null)
                selectionListener.onNothingSelected();
            return;
        }
        Highlight h = new Highlight(best.getX(), best.getY(), bestSet);
        highlightValues(new Highlight[]{h});
        if (selectionListener != null)
            selectionListener.onValueSelected(best, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getDataSetCount() == 0) {
            viewPortHandler.getContentRect().setEmpty();
            super.onDraw(canvas);
            return;
        }
        float legendHeight = drawLegend(canvas);
        float labelSize = dp(10);
        paint.setTextSize(labelSize);
        float left = dp(6) + (axisLeft.isDrawLabelsEnabled() ? paint.measureText(axisLeft.getLongestLabel()) + dp(6) : 0f);
        float bottom = getHeight() - legendHeight - dp(6) - (xAxis.isDrawLabelsEnabled() ? labelSize + dp(6) : 0f);
        viewPortHandler.getContentRect().set(left, dp(8), getWidth() - dp(8), bottom);
        RectF content = viewPortHandler.getContentRect();
        if (content.width() <= 0 || content.height() <= 0)
            return;
        // grid and left axis labels
        for (int i = 0; i <= YAxis.LABEL_COUNT; i++) {
            float value = axisLeft.labelValue(i);
            float y = toPixelY(value);
            paint.setColor(Color.LTGRAY);
            paint.setStrokeWidth(dp(0.5f));
            canvas.drawLine(content.left, y, content.right, y, paint);
            if (axisLeft.isDrawLabelsEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                String label = axisLeft.getValueFormatter().getFormattedValue(value, axisLeft);
                canvas.drawText(label, content.left - dp(4) - paint.measureText(label), y + labelSize / 3, paint);
            }
        }
        // x labels, one per granularity step, thinned out when they do not fit
        if (xAxis.isDrawLabelsEnabled()) {
            paint.setColor(xAxis.getTextColor());
            IAxisValueFormatter formatter = xAxis.getValueFormatter();
            float step = Math.max(xAxis.getGranularity(), 1f);
            float first = (float) Math.ceil(xAxis.getAxisMinimum() / step) * step;
            float slot = (toPixelX(first + step) - toPixelX(first));
            float widest = 1f;
            for (float x = first; x <= xAxis.getAxisMaximum(); x += step)
                widest = Math.max(widest, paint.measureText(formatter.getFormattedValue(x, xAxis)) + dp(4));
            int every = slot > 0 ? Math.max(1, (int) Math.ceil(widest / slot)) : 1;
            int n = 0;
            for (float x = first; x <= xAxis.getAxisMaximum(); x += step, n++) {
                if (n % every != 0)
                    continue;
                String label = formatter.getFormattedValue(x, xAxis);
                canvas.drawText(label, toPixelX(x) - paint.measureText(label) / 2, content.bottom + labelSize + dp(3), paint);
            }
        }
        drawDescription(canvas, content.bottom - dp(2));
        // the series: bars first, then lines
        BarData bars = barData();
        float halfBar = bars != null ? bars.getBarWidth() / 2f : 0.425f;
        List<? extends IDataSet<?>> sets = mData.getDataSets();
        canvas.save();
        canvas.clipRect(content.left, 0, content.right, content.bottom);
        paint.setStyle(Paint.Style.FILL);
        for (IDataSet<?> set : sets) {
            if (set instanceof ILineDataSet)
                continue;
            paint.setColor(set.getColor());
            for (Entry e : set.getValues())
                canvas.drawRect(toPixelX(e.getX() - halfBar), toPixelY(Math.max(e.getY(), 0)), toPixelX(e.getX() + halfBar), toPixelY(Math.min(e.getY(), 0)), paint);
        }
        for (IDataSet<?> set : sets) {
            if (!(set instanceof ILineDataSet))
                continue;
            ILineDataSet line = (ILineDataSet) set;
            Path path = new Path();
            boolean started = false;
            for (Entry e : set.getValues()) {
                if (started)
                    path.lineTo(toPixelX(e.getX()), toPixelY(e.getY()));
                else
                    path.moveTo(toPixelX(e.getX()), toPixelY(e.getY()));
                started = true;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(line.getLineWidth()));
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getCircleColor());
            for (Entry e : set.getValues())
                canvas.drawCircle(toPixelX(e.getX()), toPixelY(e.getY()), dp(line.getCircleRadius()), paint);
        }
        // the selection
        if (highlighted != null) {
            paint.setColor(Color.argb(90, 0, 0, 0));
            for (Highlight h : highlighted)
                canvas.drawRect(toPixelX(h.getX() - halfBar), content.top, toPixelX(h.getX() + halfBar), content.bottom, paint);
        }
        canvas.restore();
        // values above the bars and points
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<?> set = sets.get(i);
            paint.setColor(set.getValueTextColor());
            paint.setTextSize(dp(set.getValueTextSize()));
            for (Entry e : set.getValues()) {
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, i, viewPortHandler);
                if (text == null || text.isEmpty())
                    continue;
                canvas.drawText(text, toPixelX(e.getX()) - paint.measureText(text) / 2, toPixelY(e.getY()) - dp(3), paint);
            }
        }
    }
}
