/* Stand-in for MPAndroidChart 3.0.x (served by no registry here): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/** A View that keeps its data, x axis, legend and description, and draws them plainly. */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final XAxis xAxis = new XAxis();
    protected final Legend legend = new Legend();
    protected final Description description = new Description();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected Highlight[] highlighted;
    protected OnChartValueSelectedListener selectionListener;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        highlighted = null;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Works out the axis ranges and the legend from the data. */
    public void notifyDataSetChanged() {
        List<LegendEntry> entries = new ArrayList<>();
        if (mData != null) {
            for (IDataSet<?> set : mData.getDataSets()) {
                // Line sets get a LINE mark and all other sets a SQUARE. In MPAndroidChart, a
                // set's legend form defaults to DEFAULT, which takes the legend's own form, a
                // square, so line sets get a square unless a form is set.
                Legend.LegendForm form = set instanceof ILineDataSet ? Legend.LegendForm.LINE : Legend.LegendForm.SQUARE;
                entries.add(new LegendEntry(set.getLabel(), form, set.getColor()));
            }
        }
        legend.setEntries(entries);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** Marks these values as selected; null clears the selection. Listeners are not told. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }

    protected float dp(float value) {
        return value * density;
    }

    /** Draws the legend along the bottom edge; returns its height. */
    protected float drawLegend(Canvas canvas) {
        LegendEntry[] entries = legend.getEntries();
        if (entries.length == 0)
            return 0f;
        float size = dp(11);
        paint.setTextSize(size);
        paint.setStyle(Paint.Style.FILL);
        float x = dp(6);
        float y = getHeight() - dp(6);
        for (LegendEntry entry : entries) {
            if (entry.label == null)
                continue;
            paint.setColor(entry.formColor);
            if (entry.form == Legend.LegendForm.CIRCLE)
                canvas.drawCircle(x + size / 3, y - size / 3, size / 3, paint);
            else if (entry.form == Legend.LegendForm.LINE)
                canvas.drawRect(x, y - size / 3 - dp(1), x + size, y - size / 3 + dp(1), paint);
            else if (entry.form != Legend.LegendForm.NONE && entry.form != Legend.LegendForm.EMPTY)
                canvas.drawRect(x, y - size * 2 / 3, x + size * 2 / 3, y, paint);
            x += size + dp(4);
            paint.setColor(legend.getTextColor());
            canvas.drawText(entry.label, x, y, paint);
            x += paint.measureText(entry.label) + dp(12);
        }
        return size + dp(10);
    }

    /** Draws the description in the lower right corner, above the legend. */
    protected void drawDescription(Canvas canvas, float bottom) {
        String text = description.getText();
        if (text == null || text.isEmpty())
            return;
        paint.setTextSize(dp(description.getTextSize()));
        paint.setColor(description.getTextColor());
        canvas.drawText(text, getWidth() - dp(6) - paint.measureText(text), bottom, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSetCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            String text = "No chart data available.";
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2f, getHeight() / 2f, paint);
        }
    }
}
