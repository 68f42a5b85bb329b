package app.kml;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import model.ObjectHolder;

import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.json.webtoken.JsonWebToken;
import com.google.api.client.util.ClassInfo;

import menu.MenuItemWrapper;
import menu.MenuWrapper;
import menu.MonthStats;

import app.action.StorageFile;
import app.error.AppUtils;

import actionmode.ActionModeCallback;
import actionmode.ActionModeHandle;
import actionmode.ActionModeWrapper;

import support.MenuItemCompat;

import collection.DialogHolder;

import geo.GpsPoint;

import util.ReportSection;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class ActionModeCallbackWrapper implements ActionModeCallback {
	public static ActionModeCallbackWrapper instance;

	// Tells which constructor built this instance; toString depends on it.
	public final int kind;

	public Object delegate;
	public Object context;
	public Object activity;
	public Object menus;

	public ActionModeCallbackWrapper() {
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

	/**
	 * Only the first call builds the instance; later calls ignore their arguments.
	 */
	public static synchronized ActionModeCallbackWrapper getInstance(Context c, ReportSection contact) {
		if (instance == null) {
			instance = new ActionModeCallbackWrapper(c, contact);
		}
		return instance;
	}

	@Override
	public boolean onActionItemClicked2(ActionModeHandle mode, MenuItem item) {
		ActionModeWrapper modeWrapper;
		MenuItemWrapper wrapper;

		modeWrapper = getWrapper(mode);
		wrapper = new MenuItemWrapper((Context) context, (MenuItemCompat) item);
		return ((ActionMode.Callback) delegate).onActionItemClicked(modeWrapper, wrapper);
	}

	public void writePlacemark(String time, String text, String amount, GpsPoint this_geo, GpsPoint other_geo) {
		String description;
		double point_longitude;
		double point_latitude;
		double this_longitude;

		description = text.concat("\n").concat(amount);
		// Latitude is the plain average, e.g. 10 and 20 give 15.
		point_latitude = (this_geo.latitude + other_geo.latitude) / 2.0d;
		point_longitude = other_geo.longitude;
		this_longitude = this_geo.longitude;

		// When this point lies east of the other, the other longitude is shifted by 360 so the
		// midpoint is taken eastward across the antimeridian: 170 and -170 give 190, then a
		// midpoint of 180.
		if (!(this_longitude <= point_longitude)) {
			point_longitude = point_longitude + 360.0d;
		}

		point_longitude = this_longitude + point_longitude;
		point_longitude = point_longitude / 2.0d;

		// KML orders coordinates as longitude, latitude, altitude; altitude is always 0.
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
			// On failure the placemark may be left partly written.
			AppUtils.handleException(e, (Activity) activity);
		}
	}

	/**
	 * The same handle always maps to the same wrapper, found by identity; a new one is added on
	 * first sight. This needs activity to be the list set by the (Context, Callback) constructor.
	 */
	public ActionModeWrapper getWrapper(ActionModeHandle action) {
		ArrayList<ActionModeWrapper> wrappers;
		ActionModeWrapper item;
		int i, count;

		wrappers = (ArrayList<ActionModeWrapper>) activity;
		count = wrappers.size();

		for (i = 0; i < count; i++) {
			item = wrappers.get(i);

			if (item != null && item.actionMode == action) {
				return item;
			}
		}

		item = new ActionModeWrapper((Context) context, action);
		wrappers.add(item);
		return item;
	}

	@Override
	public boolean onCreateActionMode2(ActionModeHandle mode, MonthStats menu) {
		ActionModeWrapper wrapper;
		DialogHolder map;
		Menu item;

		wrapper = getWrapper(mode);
		map = (DialogHolder) menus;
		// Menu wrappers are cached per menu, so create and prepare hand the delegate the same Menu
		// object.
		item = (Menu) map.getOrDefault(menu, null);

		if (item == null) {
			item = new MenuWrapper((Context) context, menu);
			map.put(menu, item);
		}

		return ((ActionMode.Callback) delegate).onCreateActionMode(wrapper, item);
	}

	@Override
	public void onDestroyActionMode2(ActionModeHandle mode) {
		((ActionMode.Callback) delegate).onDestroyActionMode(getWrapper(mode));
	}

	@Override
	public boolean onPrepareActionMode2(ActionModeHandle mode, MonthStats menu) {
		ActionModeWrapper wrapper;
		DialogHolder map;
		Menu item;

		wrapper = getWrapper(mode);
		map = (DialogHolder) menus;
		item = (Menu) map.getOrDefault(menu, null);

		if (item == null) {
			item = new MenuWrapper((Context) context, menu);
			map.put(menu, item);
		}

		return ((ActionMode.Callback) delegate).onPrepareActionMode(wrapper, item);
	}

	@Override
	public String toString() {
		StringBuilder result;
		ReportSection root, current;
		String separator, name;

		// Only kind 2 has a custom form, e.g. "ActionModeCallbackWrapper{header=...,
		// payload=...}"; the signature and data bytes are left out.
		switch (kind) {
			case 2:
				name = getClass().getSimpleName();

				separator = "";
				root = new ReportSection(false);
				current = new ReportSection(false);

				root.next = current;
				current.value = delegate;
				current.name="header";

				current = new ReportSection(false);
				((ReportSection)root.next).next=current;
				current.value = context;
				current.name="payload";

				result = new StringBuilder(32);
				result.append (name);
				result.append ('{');

				current = (ReportSection) root.next;

				while (current != null) {
					result.append(separator);
					// The separator is set after the first append, so no comma comes before the
					// first entry.
					separator = ", ";

					name = (String) current.name;
					if (name != null) {
						result.append(name).append('=');
					}

					result.append(current.value);
					current = (ReportSection) current.next;
				}

				result.append ('}');
				return result.toString();

			default:
				return super.toString();
		}
	}

	public ActionModeCallbackWrapper(Context context, ActionMode.Callback callback) {
		super();
		this.kind = 3;
		this.context = context;
		this.delegate = callback;

		this.activity = new ArrayList<ActionModeWrapper>();
		this.menus = new DialogHolder();
	}

	/**
	 * This reuses the fields: activity holds the activity, menus the export target, context the
	 * stream and delegate the writer. It returns false, with no writer opened, when permission is
	 * refused or no stream is returned.
	 */
	public boolean startDocument(FragmentActivity context) {
		try {
			activity = context;
			menus = AppUtils.getXlsExportTarget(context);

			if (!((StorageFile) menus).requestStoragePermission (context)) {return false;}

			this.context = ((StorageFile) menus).openOutputStream2(context, "addresses.kml");
			if (this.context == null) {return false;}

			// Android's default charset is UTF-8, which matches the encoding the header declares.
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
	 * This must follow a successful startDocument. delegate is cleared afterwards, so it must not
	 * be called twice.
	 */
	public boolean finishDocument() {
		try {
			((OutputStreamWriter) delegate).append("</Document>");
			((OutputStreamWriter) delegate).append("</kml>");

			((OutputStreamWriter) delegate).flush();
			((OutputStreamWriter) delegate).close();

			delegate = null;
		} catch (IOException e) {
			AppUtils.handleException(e, (Activity) activity);
			return false;
		}

		return true;
	}

	public ActionModeCallbackWrapper(ObjectHolder instance, StringBuilder value) {
		super();
		this.kind = 1;
		Class<?> clas = instance.getClass();
		this.menus = Arrays.<Type>asList(clas);
		this.activity = ClassInfo.of(clas, true);

		this.context = value;
		this.delegate = new ReportSection(instance);
	}

	public ActionModeCallbackWrapper(Context context, ReportSection entry) {
		super();
		this.kind = 0;
		// The application context is used, so this shared instance does not keep an activity
		// alive.
		context = context.getApplicationContext();
		this.delegate = new LoaderCallbacksOwner(context, entry);
		this.context = new PresenterCache(context, entry);
		this.activity = new ActionModeCache(context, entry);
		this.menus = new DatabaseDowngradeException(context, entry);
	}

	public ActionModeCallbackWrapper(JsonWebSignature.Header header, JsonWebToken.Payload payload, byte[] sig, byte[] data) {
		super();
		this.kind = 2;
		this.delegate = header;
		// header is not checked and may be null.
		Objects.requireNonNull(payload);
		this.context = payload;
		Objects.requireNonNull(sig);
		this.activity = sig;
		Objects.requireNonNull(data);
		this.menus = data;
	}
}
