/*
 * Fills list-row views from cursor columns for PersonListFragment. setViewValue gets a view, the
 * cursor at its row and a column index i. It returns true when it set the view itself and false to
 * leave the column to default binding. Mode 0 only loads the contact photo and hides empty
 * columns. Any other mode also sets the favorite icon, birth and baptism ages, a colored
 * last-report line and a PioneerApp background color. Photos come from the fragment's cache, and
 * strings and colors from its errorContext.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.model.DateValue;
import app.attendance.StringUtils;

public final class ContactRowBinder implements adapter.CursorViewBinder {
    public final PersonListFragment fragment;

    public final int mode;
    public final boolean showThumbnails;

    public ContactRowBinder(PersonListFragment personRangeFragment, boolean showThumbnails, int mode) {
        this.mode = mode;
        this.fragment = personRangeFragment;
        this.showThumbnails = showThumbnails;
    }

    @Override
    public final boolean setViewValue(View view, Cursor cursor, int i) {
        ImageView imageView;
        TextView textView;
        String text;
        int colorRes;
        boolean handled = true;
        // Only mode 0 is singled out; every other mode value takes the default branch.
        switch (this.mode) {
            case 0:
                // In mode 0, every column other than IdContact is set to GONE (8) when its string
                // is empty and to VISIBLE (0) otherwise. It then returns false so the default
                // binder still writes the text.
                if (i != cursor.getColumnIndex("IdContact")) {
                    boolean isEmpty = StringUtils.isEmpty(cursor.getString(i));
                    view.setVisibility(isEmpty ? 8 : 0);
                    handled = false;
                }
                else if (this.showThumbnails) {
                    this.fragment.cache.loadContactPhoto(view, cursor.getString(i), cursor.getString(cursor.getColumnIndex("thumbnailUri")));
                }
                return handled;
            default:
                if (i == cursor.getColumnIndex("IdContact")) {
                    if (this.showThumbnails)
                    {
                        this.fragment.cache.loadContactPhoto(view, cursor.getString(i), cursor.getString(cursor.getColumnIndex("thumbnailUri")));
                    }
                }
                else if (i == cursor.getColumnIndex("Favorite")) {
                    int favorite = cursor.getInt(i);

                    imageView = (ImageView)view;
                    // A Favorite value of 0 picks one drawable and any other value picks the
                    // other.
                    imageView.setImageResource(favorite == 0 ? 2131230878 : 2131230877);
                }

                else if (i == cursor.getColumnIndex(AttendanceDatabase.YearBirth)) {
                    // Birth and baptism columns are handed to bindAge with the fragment, a string
                    // resource and the column prefix.
                    PersonListFragment.bindAge(this.fragment, view, cursor, 2131755457, "Birth");
                }

                else if (i == cursor.getColumnIndex(AttendanceDatabase.YearBapt)) {
                    PersonListFragment.bindAge(this.fragment, view, cursor, 2131755450, "Bapt");
                }
                else if (i == cursor.getColumnIndex("ReportLast")) {
                    // The report line depends first on disfellowshipped. A value of 1 shows the
                    // Disf date, or else the last report month. Any other value goes to the
                    // Irregular test: values below 6 show a status text, and 6 or more show the
                    // last report month.
                    int disfellowshipped = cursor.getInt(cursor.getColumnIndex("disfellowshipped"));
                    text = "";
                    if (disfellowshipped == 1) {
                        DateValue disfDate = new DateValue(cursor, "Disf");
                        if (!disfDate.isUnset())
                        {
                            text = disfDate.format(this.fragment.errorContext);
                        }
                        else
                        {
                            int yearIndex = cursor.getColumnIndex("Year".concat("Last"));
                            int monthIndex = cursor.getColumnIndex("Month".concat("Last"));
                            int dayIndex = cursor.getColumnIndex("Day".concat("Last"));
                            int year = cursor.getInt(yearIndex);
                            int month = cursor.getInt(monthIndex);
                            int day = cursor.getInt(dayIndex);
                            // a year of 1870 or earlier marks a missing date
                            int dayOrFirst = day == 0 && year > 1870 ? 1 : day;
                            // noDate is true exactly when year <= 1870, since its first clause
                            // already needs year == 1870. For example, year 2023, month 5, day 0
                            // gives dayOrFirst 1 and formats month 5 of 2023. Year 1870 leaves the
                            // text empty, which hides the view.
                            boolean noDate = dayOrFirst == 1 && month == 0 && year == 1870 || year <= 1870;

                            if (!noDate) {
                                text = StringUtils.formatMonthYear(month, year, this.fragment.errorContext).toString();
                            }
                        }
                        colorRes = 2131099763;
                    }
                    else if (cursor.getInt(cursor.getColumnIndex("Irregular")) < 6) {
                        // A null status is handled apart from a stored one. For a null status, the
                        // text and color depend on whether the fragment's item is 50 or 51, and
                        // only then on the Pioneer column. The item is read at bind time.
                        if (cursor.isNull(i)) {

                            int item = this.fragment.item;
                            if (item != 50 && item != 51) {
                                text = this.fragment.errorContext.getString(2131755648);
                                colorRes = 2131099775;
                            } else if (cursor.getInt(cursor.getColumnIndex("Pioneer")) == 1) {
                                text = this.fragment.errorContext.getString(2131755474);
                                colorRes = 2131099816;
                            } else {
                                text = this.fragment.errorContext.getString(2131755648);
                                colorRes = 2131099768;
                            }

                        } else {
                            int status = cursor.getInt(i);
                            // The color comes from getColorResource with a fallback resource. The
                            // switch maps statuses -1 and 1 to 4 to strings; any other status
                            // gives null text, which hides the view below.
                            colorRes = PersonListFragment.getColorResource(status, 2131099763);

                            Context context = this.fragment.errorContext;
                            switch (status)
                            {
                                case -1:
                                    text = context.getString(2131755568);
                                    break;
                                case 1:
                                    text = context.getString(2131755721);
                                    break;
                                case 2:
                                    text = context.getString(2131755723);
                                    break;
                                case 3:
                                    text = context.getString(2131755725);
                                    break;
                                case 4:
                                    text = context.getString(2131755591);
                                    break;
                                default:
                                    text = null;
                                    break;
                            }
                        }

                        // A disfellowshipped value of -1 with a set Disf date replaces the status
                        // text but keeps the status color.
                        if (disfellowshipped == -1)
                        {
                            DateValue disfDate = new DateValue(cursor, "Disf");
                            if (!disfDate.isUnset())
                            {
                                text = disfDate.format(this.fragment.errorContext);
                            }
                        }

                    }
                    else {
                        int yearIndex = cursor.getColumnIndex("Year".concat("Last"));
                        int monthIndex = cursor.getColumnIndex("Month".concat("Last"));
                        int dayIndex = cursor.getColumnIndex("Day".concat("Last"));
                        int year = cursor.getInt(yearIndex);
                        int month = cursor.getInt(monthIndex);
                        int day = cursor.getInt(dayIndex);
                        int dayOrFirst = day == 0 && year > 1870 ? 1 : day;
                        boolean noDate = dayOrFirst == 1 && month == 0 && year == 1870 || year <= 1870;

                        if (!noDate) {
                            text = StringUtils.formatMonthYear(month, year, this.fragment.errorContext).toString();
                        }
                        colorRes = 2131099763;
                    }

                    // Null text from the status switch, or no date at all, hides the report line.
                    // Otherwise the view is shown with the chosen color and text.
                    if (StringUtils.isEmpty(text)) {
                        view.setVisibility(8);
                    }
                    else {
                        view.setVisibility(0);
                        textView = (TextView)view;
                        textView.setTextColor(this.fragment.errorContext.getResources().getColor(colorRes));
                        textView.setText(text);
                    }

                }
                else if (i == cursor.getColumnIndex("PioneerApp")) {
                    // The PioneerApp status sets the view's background color through the same
                    // color mapping, with transparent as the fallback.
                    int status = cursor.getInt(i);
                    int color = PersonListFragment.getColorResource(status, android.R.color.transparent);

                    view.setBackgroundColor(this.fragment.errorContext.getResources().getColor(color));
                }
                else {
                    // Columns not matched above return false so default binding fills them.
                    handled = false;
                }
                return handled;
        }

    }
}
