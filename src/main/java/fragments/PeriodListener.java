package fragments;

import spreadsheet.CardTotals;

/** Receives a service year's totals once they are loaded. */
public interface PeriodListener {
    void onTotalsLoaded(CardTotals totals);
}
