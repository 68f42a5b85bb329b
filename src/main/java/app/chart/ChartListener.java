package app.chart;

import app.markup.MarkupWriter;

/** Told which data set and date a chart card's selected point stands for. */
public interface ChartListener {
    void dispatchResult(MarkupWriter session, int pos);
}
