package com.service.common.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * A preference whose choices are shown as a popup menu anchored to its row. The caller fills
 * getSimpleMenu(), sets the item listener and calls showSimpleMenu().
 */
@SuppressWarnings("deprecation")
public class SimpleMenuPreference extends Preference {

	private View anchor;
	private PopupMenu popupMenu;

	public SimpleMenuPreference(Context context) {
		super(context);
	}

	public SimpleMenuPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleMenuPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		anchor = view;
	}

	/**
	 * A new, empty menu for each showing, so items added by the caller are not repeated.
	 */
	public Menu getSimpleMenu() {
		View view = anchor;
		if (view == null) {
			view = new View(getContext());
		}
		popupMenu = new PopupMenu(getContext(), view);
		return popupMenu.getMenu();
	}

	public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
		if (popupMenu == null) {
			getSimpleMenu();
		}
		popupMenu.setOnMenuItemClickListener(listener);
	}

	public void showSimpleMenu() {
		if (popupMenu == null) {
			getSimpleMenu();
		}
		popupMenu.show();
	}
}
