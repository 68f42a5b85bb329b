package app.model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import adapter.CursorListAdapter;
import com.service.secretary.R;
import app.error.AppUtils;
import app.loader.AsyncLoader;
import app.loader.LoaderCallbacks;
import app.loader.LoaderManager;

import java.util.ArrayList;
import error.ErrorHandler;

/**
 * Base list fragment that fills its ListView from loader 0's cursor, keeps one activated position
 * and, in multi-selection mode, the checked row ids across recreation. Subclasses add their own
 * state through readExtras and writeExtras.
 */
public abstract class CursorListFragment extends ListFragment implements LoaderCallbacks {
  public static final NoOpListener EMPTY_LISTENER = new NoOpListener();
  public CursorListAdapter cursorAdapter;
  public ListView listView;
  public TextView countView;
  public int itemCount = 0;
  /**
   * Position de l'élément sélectionné
   */
  public int activatedPosition = -1;
  public int savedPosition = -1;
  public FragmentActivity errorContext;
  public FragmentActivity activity;
  public String sortOrder = "";
  public String indexKey = "";
  public String searchQuery = "";
  public long groupId = 0L;
  public boolean multiSelection = false;
  public int keyTab;
  public final boolean showCount = true;
  /**
   * Le chargement n'est lancé qu'une seule fois.
   */
  public boolean loadStarted = false;
  public long pendingId = 0L;
  public boolean fastScroll = false;
  public ArrayList checkedIds = null;
  public SelectionCallbacks callbacks = EMPTY_LISTENER;
  public TextView emptyView = null;
  public int defaultEmptyText = R.string.list_empty;
  public int emptyTextRes = -1;
  public CursorListFragment loaderCallbacks;
  /**
   * User click to get index of selection.
   * Set as activated position.
   */
  @Override
  public final void onListItemClick(ListView listview, View view, int position, long id) {
    // checkedIds is non-null only in multi-selection mode, so single-choice clicks record nothing
    // here.
    if (checkedIds != null) {
      if (listview.isItemChecked(position)) {
        checkedIds.add(id);
      } else {
        // Removes by value, matching the boxed Long added above. Only the first equal id is
        // removed.
        checkedIds.remove(Long.valueOf(id));
      }
    }
    activatedPosition = position;
    callbacks.onItemSelected(
        getListAdapter() == null ? null : (Cursor) getListAdapter().getItem(position),
        view);
  }

  public final Bundle getStateBundle() {
    Bundle state = new Bundle();
    saveStateTo(state);
    return state;
  }

  public final void reloadWithSort(Bundle bundle) {
    emptyTextRes = R.string.empty_work;
    if (emptyView != null) {
      emptyView.setText(R.string.empty_work);
    }
    sortOrder = bundle.getString("Sort");
    if (loaderCallbacks != null) {
      LoaderManager loaders = LoaderManager.getInstance(this);
      // Loader 0 is dropped and restarted so the new bundle's sort takes effect. Nothing loads
      // until setAdapter has set loaderCallbacks.
      if (loaders.hasRunningLoaders()) {
        loaders.destroyLoader(0);
      }
      loaders.restartLoader(0, bundle, loaderCallbacks);
    }
  }

  /**
   * Update a count of data list set on the count view.
   */
  public final void updateCountView() {
    // itemCount is reset even without a count view. It leaves out the cursor's extra rows: 12 rows
    // with 2 extra gives 10.
    itemCount = 0;
    int visibility = View.INVISIBLE;
    if (countView != null) {
      CursorListAdapter adapter = cursorAdapter;
      if (adapter != null) {
        Cursor cursor = adapter.cursor;
        if (cursor != null) {
          itemCount = adapter.getCount();
          if (cursor instanceof CursorResult) {
            CursorResult result = (CursorResult) cursor;
            itemCount -= result.extraRowCount;
          }
          // The count shows only above 3 items. Otherwise the view is hidden but still takes its
          // space, since INVISIBLE is used.
          if (itemCount > 3) {
            countView.setText(activity.getResources().getString(R.string.find_count, itemCount));
            visibility = View.VISIBLE;
          }
        }
      }
      countView.setVisibility(visibility);
    }
  }

  /**
   * Start the cursor loader once.
   * Parameters is bundle with sort, search, id group and tab.
   */
  public final void startLoader(Bundle bundle) {
    // loadStarted is never reset in this class, so later calls are ignored. Use reloadWithSort to
    // load with a new sort.
    if (!loadStarted) {
      loadStarted = true;
      sortOrder = bundle.getString("Sort");
      LoaderManager.getInstance(this).initLoader(0, bundle, loaderCallbacks);
    }
  }

  /**
   * A method to override.
   * Called once the list view is set up.
   */
  public void onDataReady() {
  }

  /**
   * Search the cursor data set for the item with the pending id and leave the cursor on it.
   * Returns true when the item is found.
   */
  public final boolean seekToPendingId(Cursor cursor) {
    boolean result = false;
    // Only positive ids are searched. The finally block clears pendingId even on failure, so each
    // id is tried once.
    if (pendingId > 0) {
      try {
        int columnID = cursor.getColumnIndex("_id");
        // Fast path for when the row at activatedPosition already holds the pending id.
        if (activatedPosition != -1 && cursor.moveToPosition(activatedPosition)
                && cursor.getLong(columnID) == pendingId) {
          result = true;
        } else if (cursor.moveToFirst()) {
          do {
            if (cursor.getLong(columnID) == pendingId) {
              result = true;
              break;
            }
          } while (cursor.moveToNext());
          // On replace le curseur avant la première ligne
          if (!result) {
            // When the id is not found, the cursor is returned to its fresh, before-first state.
            cursor.moveToPosition(-1);
          }
        }
      } catch (Exception e) {
        // A failure is reported and the seek counts as a miss.
        ErrorHandler.handleException(e, errorContext);
      } finally {
        pendingId = 0L;
      }
    }
    return result;
  }

  /**
   * Read parameters when rotating
   * or back to the list.
   * Specific to the fragment along with an Override.
   */
  public abstract void readExtras(Bundle savedInstanceState);

  /**
   * Save userInstanceState
   * Specific to the fragment along with an Override.
   */
  public abstract void writeExtras(Bundle outState);

  public final void saveStateTo(Bundle outState) {
    outState.putString("Sort", sortOrder);
    outState.putString("Search", searchQuery);
    outState.putLong("idGroup", groupId);
    outState.putString("indexKey", indexKey);
    outState.putBoolean("ForMultiSelection", multiSelection);
    outState.putInt("keyTab", keyTab);
    writeExtras(outState);
  }

  /**
   * Turns on activated state of the given position.
   * Retrieve the preselection index when none is given.
   */
  public final void setActivatedPosition(int position) {
    // -1 means none, so savedPosition is used instead. onLoadFinished sets it from the pending-id
    // seek.
    if (position != -1) {
      activatedPosition = position;
    } else {
      // If we receive an invalid position, we use the stored position
      activatedPosition = savedPosition;
    }
    if (activatedPosition != -1) {
      // Needs listView, which is set when the list view is prepared.
      listView.setItemChecked(activatedPosition, true);
      // Ensure the position is visible
      listView.setSelection(activatedPosition);
    }
  }

  /**
   * Used to change the cursorAdapter.
   */
  public final void setAdapter(CursorListAdapter adapter) {
    try {
      cursorAdapter = adapter;
      setListAdapter(cursorAdapter);
      updateCountView();
      // startLoader and reloadWithSort pass loaderCallbacks, which is only set here.
      loaderCallbacks = this;
    } catch (Exception e) {
      ErrorHandler.handleException(e, errorContext);
    }
  }

  /**
   * Set checked all items
   */
  public final void setAllChecked(boolean checked) {
    // Footer rows are left out so they are never checked. For example, 10 rows plus 1 footer
    // checks positions 0 to 8.
    int lastround = listView.getCount() - listView.getFooterViewsCount() - 1;
    for (int i = 0; i <= lastround; ++i) listView.setItemChecked(i, checked);
  }

  /**
   * Prepare cursorAdapter once loading
   * is complete.
   */
  @Override
  public final void onLoadFinished(AsyncLoader loader, Object data) {
    Cursor cursor = (Cursor) data;
    try {
      int id = loader.id;
      // Only loader 0 fills this list. Other ids are ignored.
      if (id == 0) {
        emptyTextRes = defaultEmptyText;
        if (emptyView != null) {
          emptyView.setText(defaultEmptyText);
        }
        if (cursor != null) {
          // Check if the new list contains our pending selection.
          if (seekToPendingId(cursor)) {
            savedPosition = cursor.getPosition();
          }
          cursorAdapter.setCursor(cursor);
          updateCountView();
          int count = cursor.getCount();
          // In multi-choice mode the single activated position is not restored. savedPosition is
          // cleared either way, so it applies to one load only.
          if (savedPosition != -1 && listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            setActivatedPosition(savedPosition);
          }
          savedPosition = -1;
          // Checks are reapplied by row id, not position, so they follow rows that moved. The scan
          // stops once every stored id has been matched.
          if (checkedIds != null && !checkedIds.isEmpty()) {
            int picked = 0;
            for (int i = 0; i < listView.getCount(); ++i) {
              long itemId = listView.getItemIdAtPosition(i);
              if (checkedIds.contains(itemId)) {
                listView.setItemChecked(i, true);
                picked++;
                if (picked == checkedIds.size()) break;
              }
            }
          }
        } else {
          if (cursorAdapter != null) {
            // Empty the adapter -> No more cursor
            cursorAdapter.setCursor(null);
          }
        }
      }
    } catch (Exception e) {
      ErrorHandler.handleException(e, errorContext);
    }
  }

  /**
   * Release the current cursor from the list adapter.
   */
  @Override
  public final void onLoaderReset() {
    if (cursorAdapter != null) {
      cursorAdapter.setCursor(null);
    }
  }

  /**
   * The base returns no loader. Subclasses that load override this to build loader 0.
   */
  @Override
  public AsyncLoader onCreateLoader(int id, Bundle args) {
    return null;
  }

  /**
   * Sets up the list view, its count footer and the choice mode.
   */
  @Override
  public final void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    listView = getListView();
    if (fastScroll) {
      listView.setFastScrollEnabled(true);
    }
    // Long click to delete item/ context menu
    listView.setOnCreateContextMenuListener(this);
    // Restores the activated row saved under "activated_position" in onSaveInstanceState.
    if (bundle != null && bundle.containsKey("activated_position")) {
      setActivatedPosition(bundle.getInt("activated_position"));
    }
    // Prepare view of count data list.
    final LayoutInflater inflater = (LayoutInflater) activity
        .getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View footer = inflater.inflate(R.layout.find_footer, null);
    if (showCount) {
      countView = (TextView) footer.findViewById(R.id.count_view);
    }
    // The footer cannot be selected. It exists even when no count is shown.
    listView.addFooterView(footer, null, false);
    // Prepare the choices mode
    if (multiSelection) {
      listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
      // The list starts empty each time and is refilled from the saved "idsChecked". Non-positive
      // ids are dropped.
      checkedIds = new ArrayList<>();
      if (bundle != null) {
        long[] ids = bundle.getLongArray("idsChecked");
        if (checkedIds != null && ids != null) {
          for (long id : ids) {
            if (id > 0) {
              checkedIds.add(id);
            }
          }
        }
      }
    }
    // Runs after the footer and choice mode are in place.
    onDataReady();
    // Uncheck all items when some are checked.
    if (multiSelection) {
      int checked = 0;
      try {
        checked = listView.getCheckedItemCount();
      } catch (Exception e) {
        ErrorHandler.handleException(e, errorContext);
      }
      // Leftover checks on the list view are cleared. checkedIds keeps the ids, and onLoadFinished
      // reapplies them by id.
      if (checked > 0) {
        setAllChecked(false);
      }
    }
  }

  /**
   * The activity must implement SelectionCallbacks.
   */
  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement SelectionCallbacks, or attaching fails at once.
    if (!(activity instanceof SelectionCallbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }
    callbacks = (SelectionCallbacks) activity;
  }

  /**
   * Method calls SelectionCallbacks
   */
  @Override
  public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
    super.onCreateContextMenu(menu, view, info);
    callbacks.onCreateItemMenu(menu, info);
  }

  /**
   * Initialize the current list fragment.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // errorContext and activity always hold the same object.
    errorContext = getActivity();
    activity = errorContext;
    // Read args
    if (savedInstanceState != null) {
      // Each key is read only if present, so missing keys keep their defaults.
      if (savedInstanceState.containsKey("Sort")) {
        sortOrder = savedInstanceState.getString("Sort");
      }
      if (savedInstanceState.containsKey("Search")) {
        searchQuery = savedInstanceState.getString("Search");
      }
      if (savedInstanceState.containsKey("indexKey")) {
        indexKey = savedInstanceState.getString("indexKey");
      }
      if (savedInstanceState.containsKey("idGroup")) {
        groupId = savedInstanceState.getLong("idGroup");
      }
      if (savedInstanceState.containsKey("ForMultiSelection")) {
        multiSelection = savedInstanceState.getBoolean("ForMultiSelection");
      }
      if (savedInstanceState.containsKey("keyTab")) {
        keyTab = savedInstanceState.getInt("keyTab");
      }
      readExtras(savedInstanceState);
    }
  }

  /**
   * Inflates the list layout and sets the empty text.
   */
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.list_content, container, false);
    if (view != null) {
      emptyView = (TextView) view.findViewById(android.R.id.empty);
      if (emptyView != null) {
        // -1 means no text was chosen. reloadWithSort and onLoadFinished update emptyTextRes, so a
        // recreated view shows the latest text.
        if (emptyTextRes != -1) {
          emptyView.setText(emptyTextRes);
        } else {
          emptyView.setText(defaultEmptyText);
        }
      }
    }
    return view;
  }

  /**
   * Destroys the loader and clears the checked ids.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    final LoaderManager loaders = LoaderManager.getInstance(this);
    if (loaders.hasRunningLoaders()) {
      loaders.destroyLoader(0);
    }
    // With checkedIds null, onSaveInstanceState saves no "idsChecked".
    if (checkedIds != null) {
      checkedIds.clear();
      checkedIds = null;
    }
  }

  /**
   * Resets the SelectionCallbacks set in onAttach(Activity).
   */
  @Override
  public final void onDetach() {
    super.onDetach();
    // Falls back to the no-op listener, so later item clicks and menus do not reach the previous
    // activity.
    callbacks = EMPTY_LISTENER;
  }

  /**
   * Save the state of the current list.
   */
  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // INVALID_POSITION is -1, the same "none" value used for activatedPosition.
    if (activatedPosition != ListView.INVALID_POSITION) {
      // Serialize and persist the activated item position.
      outState.putInt("activated_position", activatedPosition);
    }
    saveStateTo(outState);
    if (checkedIds != null) {
      long[] itemsChecked = new long[checkedIds.size()];
      int i = 0;
      for (Object id : checkedIds) {
        // Each element is a Long boxed by the click handler or restored in onActivityCreated.
        itemsChecked[i] = (Long) id;
        i++;
      }
      outState.putLongArray("idsChecked", itemsChecked);
    }
  }
}
