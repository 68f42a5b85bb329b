/*
 * Builds one month's report totals in three parallel groups of counters: the plain fields, the aux
 * fields and the alt fields. They are filled from the publishers, auxiliaryPioneers and
 * regularPioneers stats of an AttendanceDatabase report set. The constructor copies the group
 * sums, counts publishers into total, then adds the month's adjustment row when one exists.
 * Minutes are then folded into hours, and negative counters and leftover minutes are moved out
 * into overflow. Errors go to handleException, and the cursor and database are closed in finally
 * whenever they were opened.
 */
package app.report;

import android.content.Context;
import android.database.Cursor;

import app.error.AppUtils;
import app.model.DateValue;
import app.model.PublisherFilter;

/**
 * Class containing an aggregate of all report data for a specific service month.
 *
 */
public final class ServiceReport {

	/**
	 * Main-group figures. Minutes is kept only for this group, and when the constructor finishes
	 * normally it is always zero, because any remainder under an hour moves to overflow.
	 */
	public int reportCount;
	public int placements;
	public int video;
	public int hours;
	public int minutes;
	public int returnVisits;
	public int bibleStudies;
	/**
	 * Figures for the group read from auxiliaryPioneers. Hours here are taken without a minutes
	 * part and are never normalized.
	 */
	public int auxReportCount;
	public int auxPlacements;
	public int auxVideo;
	public int auxHours;
	public int auxReturnVisits;
	public int auxBibleStudies;
	/**
	 * Figures for the group read from regularPioneers, handled like the aux fields.
	 */
	public int altReportCount;
	public int altPlacements;
	public int altVideo;
	public int altHours;
	public int altReturnVisits;
	public int altBibleStudies;
	/**
	 * Publisher count from countPublishers for the month with the -2L filter. Unlike the other
	 * fields, it gets no adjustment and is never moved to overflow.
	 */
	public int total;

	// After all records and adjustments for the month are aggregated, any negative result
	//	(other than total) and any leftover minutes are kept in 'overflow' and zero is stored instead
	public ServiceReport overflow;
	/**
	 * True when at least one value was moved into overflow. It stays false, with overflow null, if
	 * the constructor fails before the overflow step or if the empty constructor is used.
	 */
	public boolean adjusted;


	/**
	 * Empty constructor sets all initial values to zero.
	 */
	public ServiceReport() {}

	/**
	 * Constructs a ServiceReport object representing an aggregate of all records for a service month
	 * @param context The context that is calling the function
	 * @param month The month to get the report for
	 */
	public ServiceReport(Context context, DateValue month) {

		// Declared outside the try so the finally block can close whatever was opened before a
		// failure.
		AttendanceDatabase db = null;
	    Cursor cursor = null;

	    try {

	    	db = new AttendanceDatabase(context, true);
	    	db.openDatabase();

	    	// The filter is built with the same -2L that is passed to buildReportGroups below.
	    	PublisherFilter publisherFilter = new PublisherFilter(-2L);

	    	ReportSet reportSet = db.buildReportGroups(1, -2L, month, true);
	        ReportStats main = reportSet.publishers;
	        reportCount = main.count;
	        placements = main.sumA;
	        video = main.sumB;
	        // Only the main group copies minutes from firstCounter; the aux and alt groups take
	        // hours alone.
	        hours = main.firstCounter.hours;
	        minutes = main.firstCounter.minutes;
	        returnVisits = main.sumC;
	        bibleStudies = main.sumD;
	        ReportStats aux = reportSet.auxiliaryPioneers;
	        auxReportCount = aux.count;
	        auxPlacements = aux.sumA;
	        auxVideo = aux.sumB;
	        auxHours = aux.firstCounter.hours;
	        auxReturnVisits = aux.sumC;
	        auxBibleStudies = aux.sumD;
	        ReportStats alt = reportSet.regularPioneers;
	        altReportCount = alt.count;
	        altPlacements = alt.sumA;
	        altVideo = alt.sumB;
	        altHours = alt.firstCounter.hours;
	        altReturnVisits = alt.sumC;
	        altBibleStudies = alt.sumD;

	        // Get the total for this month from reports
	        total = AttendanceDatabase.countPublishers(db, month, publisherFilter);

		    // if there are adjustments
		    if (db.hasAdjustmentData(month)) {
		    	// get the adjustment sums for this month
		    	cursor = db.queryAdjustments(month);
		    } else {
		    	// A null cursor skips the adjustment block and leaves nothing for finally to
		    	// close.
		    	cursor = null;
		    }

		    // Add the adjustments to the totals
			if (cursor != null) {
		        // Adjustments are added only when the returned cursor is already on its first row.
		        // The cursor is never moved here, so a cursor left before its first row adds
		        // nothing.
		        if (cursor.isFirst()) {
			        // Main member
	        		int csr_nReportCount = cursor.getColumnIndex("ReportCount");
	        		int csr_nPlacements = cursor.getColumnIndex("Placements");
	        		int csr_nVideo = cursor.getColumnIndex("Video");
	        		int csr_nHours = cursor.getColumnIndex("Hours");
	        		int csr_nMinutes = cursor.getColumnIndex("Minutes");
	        		int csr_nReturnVisits = cursor.getColumnIndex("ReturnVisits");
	        		int csr_nBibleStudies = cursor.getColumnIndex("BibleStudies");
	                // Aux member
	        		int csr_nAuxReportCount = cursor.getColumnIndex("ReportCount".concat(AttendanceDatabase.reportSuffix));
	        		int csr_nAuxPlacements = cursor.getColumnIndex("Placements".concat(AttendanceDatabase.reportSuffix));
	        		int csr_nAuxVideo = cursor.getColumnIndex("Video".concat(AttendanceDatabase.reportSuffix));
	        		int csr_nAuxHours = cursor.getColumnIndex("Hours".concat(AttendanceDatabase.reportSuffix));
	        		int csr_nAuxReturnVisits = cursor.getColumnIndex("ReturnVisits".concat(AttendanceDatabase.reportSuffix));
	        		int csr_nAuxBibleStudies = cursor.getColumnIndex("BibleStudies".concat(AttendanceDatabase.reportSuffix));
	                // Alt member
	        		int csr_nAltReportCount = cursor.getColumnIndex("ReportCount".concat(AttendanceDatabase.reportSuffixAlt));
	        		int csr_nAltPlacements = cursor.getColumnIndex("Placements".concat(AttendanceDatabase.reportSuffixAlt));
	        		int csr_nAltVideo = cursor.getColumnIndex("Video".concat(AttendanceDatabase.reportSuffixAlt));
	        		int csr_nAtlHours = cursor.getColumnIndex("Hours".concat(AttendanceDatabase.reportSuffixAlt));
	        		int csr_nAltReturnVisits = cursor.getColumnIndex("ReturnVisits".concat(AttendanceDatabase.reportSuffixAlt));
	        		int csr_nAltBibleStudies = cursor.getColumnIndex("BibleStudies".concat(AttendanceDatabase.reportSuffixAlt));

	        		// Main member
	    	    	if (!cursor.isNull(csr_nReportCount)) {
	    	    		// Null columns are skipped, so a missing adjustment leaves the copied
	    	    		// figure as it was. A negative adjustment lowers it and may push it below
	    	    		// zero, which the overflow step below handles.
	    	    		reportCount += cursor.getInt(csr_nReportCount);
	    	    	}
	    	    	if (!cursor.isNull(csr_nPlacements)) {
	    	    		placements += cursor.getInt(csr_nPlacements);
	    	    	}
	    	    	if (!cursor.isNull(csr_nVideo)) {
	    	    		video += cursor.getInt(csr_nVideo);
	    	    	}
	    	    	if (!cursor.isNull(csr_nHours)) {
	    	    		hours += cursor.getInt(csr_nHours);
	    	    	}
	    	    	if (!cursor.isNull(csr_nMinutes)) {
	    	    		minutes += cursor.getInt(csr_nMinutes);
	    	    	}
	    	    	if (!cursor.isNull(csr_nReturnVisits)) {
	    	    		returnVisits += cursor.getInt(csr_nReturnVisits);
	    	    	}
	    	    	if (!cursor.isNull(csr_nBibleStudies)) {
	    	    		bibleStudies += cursor.getInt(csr_nBibleStudies);
	    	    	}
		    		// Aux member
	    	    	if (!cursor.isNull(csr_nAuxReportCount)) {
	    	    		auxReportCount += cursor.getInt(csr_nAuxReportCount);
	    	    	}
	    	    	if (!cursor.isNull(csr_nAuxPlacements)) {
	    	    		auxPlacements += cursor.getInt(csr_nAuxPlacements);
	    	    	}
	    	    	if (!cursor.isNull(csr_nAuxVideo)) {
	    	    		auxVideo += cursor.getInt(csr_nAuxVideo);
	    	    	}
	    	    	if (!cursor.isNull(csr_nAuxHours)) {
	    	    		auxHours += cursor.getInt(csr_nAuxHours);
	    	    	}
	    	    	if (!cursor.isNull(csr_nAuxReturnVisits)) {
	    	    		auxReturnVisits += cursor.getInt(csr_nAuxReturnVisits);
	    	    	}
	    	    	if (!cursor.isNull(csr_nAuxBibleStudies)) {
	    	    		auxBibleStudies += cursor.getInt(csr_nAuxBibleStudies);
	    	    	}
		    		// Alt member
	    	    	if (!cursor.isNull(csr_nAltReportCount)) {
	    	    		altReportCount += cursor.getInt(csr_nAltReportCount);
	    	    	}
	    	    	if (!cursor.isNull(csr_nAltPlacements)) {
	    	    		altPlacements += cursor.getInt(csr_nAltPlacements);
	    	    	}
	    	    	if (!cursor.isNull(csr_nAltVideo)) {
	    	    		altVideo += cursor.getInt(csr_nAltVideo);
	    	    	}
	    	    	if (!cursor.isNull(csr_nAtlHours)) {
	    	    		altHours += cursor.getInt(csr_nAtlHours);
	    	    	}
	    	    	if (!cursor.isNull(csr_nAltReturnVisits)) {
	    	    		altReturnVisits += cursor.getInt(csr_nAltReturnVisits);
	    	    	}
	    	    	if (!cursor.isNull(csr_nAltBibleStudies)) {
	    	    		altBibleStudies += cursor.getInt(csr_nAltBibleStudies);
	    	    	}
	        	}
			}

			// Folds minutes into hours: 10 hours and 135 minutes give 735, so hours becomes 12 and
			// minutes 15. Java division truncates toward zero, so 2 hours and -150 minutes give
			// -30, which becomes hours 0 and minutes -30. Hours and minutes therefore always end
			// up with the same sign.
			int calcMinutes = hours * 60 + minutes;
			hours = calcMinutes / 60;
			minutes = calcMinutes % 60;

			{
				// A fresh report whose fields start at zero, so only values moved into it below
				// are non-zero. Its own overflow stays null.
				overflow = new ServiceReport();
				adjusted = false;
				// if there were any negative values, then don't allow, save as overflow and return zero
				if (reportCount < 0) {
					overflow.reportCount = reportCount;
					reportCount = 0;
					adjusted = true;
				}
				if (placements < 0) {
					overflow.placements = placements;
					placements = 0;
					adjusted = true;
				}
				if (video < 0) {
					overflow.video = video;
					video = 0;
					adjusted = true;
				}
				// Checked after the minute folding, so a negative hours value here already
				// includes the minutes.
				if (hours < 0) {
					overflow.hours = hours;
					hours = 0;
					adjusted = true;
				}
				// any leftover minutes are moved to overflow
				if (minutes != 0) {
					// Leftover minutes go to overflow whether positive or negative: 15 from the
					// first example above, -30 from the second.
					overflow.minutes = minutes;
					minutes = 0;
					adjusted = true;
				}
				if (returnVisits < 0) {
					overflow.returnVisits = returnVisits;
					returnVisits = 0;
					adjusted = true;
				}
				if (bibleStudies < 0) {
					overflow.bibleStudies = bibleStudies;
					bibleStudies = 0;
					adjusted = true;
				}
				// Each aux and alt check follows the same pattern: the negative value is stored in
				// the matching overflow field and zero is left here.
				if (auxReportCount < 0) {
					overflow.auxReportCount = auxReportCount;
					auxReportCount = 0;
					adjusted = true;
				}
				if (auxPlacements < 0) {
					overflow.auxPlacements = auxPlacements;
					auxPlacements = 0;
					adjusted = true;
				}
				if (auxVideo < 0) {
					overflow.auxVideo = auxVideo;
					auxVideo = 0;
					adjusted = true;
				}
				if (auxHours < 0) {
					overflow.auxHours = auxHours;
					auxHours = 0;
					adjusted = true;
				}
				if (auxReturnVisits < 0) {
					overflow.auxReturnVisits = auxReturnVisits;
					auxReturnVisits = 0;
					adjusted = true;
				}
				if (auxBibleStudies < 0) {
					overflow.auxBibleStudies = auxBibleStudies;
					auxBibleStudies = 0;
					adjusted = true;
				}
				if (altReportCount < 0) {
					overflow.altReportCount = altReportCount;
					altReportCount = 0;
					adjusted = true;
				}
				if (altPlacements < 0) {
					overflow.altPlacements = altPlacements;
					altPlacements = 0;
					adjusted = true;
				}
				if (altVideo < 0) {
					overflow.altVideo = altVideo;
					altVideo = 0;
					adjusted = true;
				}
				if (altHours < 0) {
					overflow.altHours = altHours;
					altHours = 0;
					adjusted = true;
				}
				if (altReturnVisits < 0) {
					overflow.altReturnVisits = altReturnVisits;
					altReturnVisits = 0;
					adjusted = true;
				}
				if (altBibleStudies < 0) {
					overflow.altBibleStudies = altBibleStudies;
					altBibleStudies = 0;
					adjusted = true;
				}
			}
		} catch (Exception ex) {
			// Errors are handed on rather than rethrown, so the object is still built with
			// whatever fields were set before the failure.
			AppUtils.handleException(ex, context);
        } finally {
            // cleanup
        	if (cursor != null) {
    			// The cursor is closed before the database it came from, which flushAndClose then
    			// ends.
    			cursor.close();
    		}
            if (db != null) {
            	db.flushAndClose();
            }
        }
		return;
	}
}
