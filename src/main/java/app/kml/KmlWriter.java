/*
 * Writes a KML file named "addresses.kml" holding one placemark per pair of GPS points.
 * startDocument must be called first: it saves the activity, gets the export target, asks for
 * storage permission, opens the stream and writes the XML header and the opening tags.
 * writePlacemark then appends each placemark through the writer kept in delegate. finishDocument
 * closes the tags and the stream. Each IOException is passed to AppUtils.handleException with the
 * saved activity.
 */
package app.kml;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.action.StorageFile;
import app.error.AppUtils;

import geo.GpsPoint;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import android.view.ActionMode;
import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.ClassInfo;
import java.lang.reflect.Type;
import java.util.Objects;

public class KmlWriter {
	// Tells which constructor built this instance.
	public final int kind;

	/**
	 * The OutputStreamWriter that every write uses; it is set by startDocument and cleared by
	 * finishDocument.
	 */
	public Object delegate;
	/**
	 * The raw OutputStream opened by startDocument, which the writer wraps.
	 */
	public Object context;
	/**
	 * The FragmentActivity given to startDocument, kept so that later errors can be reported
	 * against it.
	 */
	public Object activity;
	/**
	 * The StorageFile export target that opens the output file.
	 */
	public Object menus;

	/**
	 * The stream fields stay null here and are only filled in by startDocument.
	 */
	public KmlWriter() {
		super();
		this.kind = 4;
		this.delegate = null;
		this.context = null;
	}

	/**
	 * The ampersand is replaced first; otherwise the "&" in entities added by later steps would be
	 * escaped again, e.g. "<" would become "&#38;#60;".
	 */
	public static String encode(String text) {
		text = text.replace("&", "&#38;");
		text = text.replace("<", "&#60;");
		text = text.replace(">", "&#62;");
		text = text.replace("'", "&#39;");
		text = text.replace("\"", "&#34;");
		return text;
	}

	public void writePlacemark(String time, String text, String amount, GpsPoint this_geo, GpsPoint other_geo) {
		String description;
		double point_longitude;
		double point_latitude;
		double this_longitude;

		description = text.concat("\n").concat(amount);
		// The latitude is the plain average of the two points.
		point_latitude = (this_geo.latitude + other_geo.latitude) / 2.0d;
		point_longitude = other_geo.longitude;
		this_longitude = this_geo.longitude;

		// If this point lies east of the other, 360 is added to the other's longitude so the
		// average follows the eastward route. For example, 170 and -170 give (170 + 190) / 2 = 180
		// instead of 0.
		if (!(this_longitude <= point_longitude)) {
			point_longitude = point_longitude + 360.0d;
		}

		point_longitude = this_longitude + point_longitude;
		point_longitude = point_longitude / 2.0d;

		// delegate must still hold the writer from startDocument. The coordinates are written in
		// KML order: longitude, latitude, then altitude 0.
		try {
			((OutputStreamWriter) delegate).append("   <Placemark>").append("\n");
			((OutputStreamWriter) delegate).append("      <name>").append(encode(time)).append("</name>").append("\n");
			((OutputStreamWriter) delegate).append("      <description>").append(encode(description)).append("</description>").append("\n");
			((OutputStreamWriter) delegate).append("      <Point>").append("\n");
			((OutputStreamWriter) delegate).append("         <coordinates>").append(String.valueOf(point_longitude)).append(",").append(String.valueOf(point_latitude)).append(",").append("0");
			((OutputStreamWriter) delegate).append("         </coordinates>").append("\n");
			((OutputStreamWriter) delegate).append("      </Point>").append("\n");
			((OutputStreamWriter) delegate).append("   </Placemark>").append("\n");
			((OutputStreamWriter) delegate).append("\n");
		} catch (IOException e) {
			// After an error the placemark may be only partly written, and the method still
			// returns normally.
			AppUtils.handleException(e, (Activity) activity);
		}
	}

	public boolean startDocument(FragmentActivity context) {
		try {
			// The activity is stored before anything can fail, so the catch block can use it.
			activity = context;
			menus = AppUtils.getXlsExportTarget(context);

			// If permission is refused, the method returns false before any file is opened.
			if (!((StorageFile) menus).requestStoragePermission (context)) {return false;}

			this.context = ((StorageFile) menus).openOutputStream2(context, "addresses.kml");
			if (this.context == null) {return false;}

			// Android's default charset is UTF-8, which matches the encoding declared in the
			// header.
			delegate = new OutputStreamWriter((OutputStream) this.context);

			((OutputStreamWriter) delegate).append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\n");
			((OutputStreamWriter) delegate).append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">").append("\n");
			((OutputStreamWriter) delegate).append("<Document>");
		} catch (IOException e) {
			AppUtils.handleException(e, (Activity) activity);
			return false;
		}

		return true;
	}

	/**
	 * Tags are closed in the reverse of the order startDocument opened them.
	 */
	public boolean finishDocument() {
		try {
			((OutputStreamWriter) delegate).append("</Document>");
			((OutputStreamWriter) delegate).append("</kml>");

			((OutputStreamWriter) delegate).flush();
			((OutputStreamWriter) delegate).close();

			// Once this is cleared, a new startDocument is needed before any more placemarks can
			// be written. If closing fails, the field stays set.
			delegate = null;
		} catch (IOException e) {
			AppUtils.handleException(e, (Activity) activity);
			return false;
		}

		return true;
	}

}
