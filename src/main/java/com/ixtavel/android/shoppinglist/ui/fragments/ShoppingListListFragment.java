package com.ixtavel.android.shoppinglist.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lists.ui.ListOfListsAdapter;

import com.ixtavel.android.shoppinglist.R;
import com.google.android.material.snackbar.Snackbar;

import app.data.ListsContract;

/**
 * A fragment representing the list of shopping lists.
 */
public class ShoppingListListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * List of columns to fetch from database.
     */
    public static final String[] columns = {"_id", // 0
            "SLTITLE", // 1
            "SLPICTUREURI", // 2
            "SLCOLOR", // 3
            "SLCOLORISDEFAULT", //4
            "SLITEMSALL", // 5
            "SLITEMSMARKED", // 6
            "SLITEMSUNMARKED", // 7
            "total", // 8
            "marked", // 9
            "unmarked" // 10
    };

    /**
     * Whether the lists are sorted by title.
     */
    public boolean sortAlphabetically = false;

    /**
     * Whether the intent specified a sort preference.
     */
    public boolean sortPreferenceSet = false;

    /**
     * Preferences
     */
    public SharedPreferences prefs;

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    public static Callbacks emptyCallbacks = new Callbacks() {
    };

    /**
     * The fragment's current callback object.
     */
    public Callbacks callbacks = emptyCallbacks;

    /**
     * The current activated item position.
     */
    public int activatedPosition = ListView.INVALID_POSITION;

    /**
     * Options menu
     */
    public Menu menu;

    /**
     * Recycler view
     */
    public RecyclerView recyclerView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the sort item (id 5) does not
        // exist.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This key, including its spelling, must match the one read back in onActivityCreated.
        outState.putBoolean("bundleListSortAlphabeticaly", sortAlphabetically);

        // Serialize and persist the activated item position.
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt("activated_position", activatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get prefs
        prefs = getActivity().getSharedPreferences("FFShoppingListSettings", android.content.Context.MODE_PRIVATE);

        // create loader
        LoaderManager.getInstance(this).initLoader(0, null, this);

        // create recyclerview
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        getRecyclerView().setLayoutManager(linearLayoutManager);
        // add adapter
        ListOfListsAdapter adapter = new ListOfListsAdapter(getActivity());
        getRecyclerView().setAdapter(adapter);

        // get state of sort by name from the saved instance state
        if (savedInstanceState != null) {
            // initLoader above has already called onCreateLoader on the first run, and that call
            // set sortAlphabetically from the intent extra or the prefs. This restored value
            // therefore only takes effect until the next onCreateLoader.
            this.sortAlphabetically = savedInstanceState.getBoolean("bundleListSortAlphabeticaly", false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Any host that does not implement Callbacks fails at attach time.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        // Replaced by emptyCallbacks in onDetach, so callbacks is never null.
        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = emptyCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (recyclerView == null) {
            recyclerView = (RecyclerView) inflater.inflate(R.layout.recyclerview_layout, null);
        }
        return recyclerView;
    }

    @Override
    public void onCreateOptionsMenu(Menu inputMenu, MenuInflater inflater) {
        // Kept so that setSortMenuTitle can retitle item 5. That method needs this field to be set
        // first.
        this.menu = inputMenu;

        // sort menu item, its title offers the other sort order
        inputMenu.add(0, 5, 0, (sortAlphabetically ? R.string.menu_sort_by_creation : R.string.menu_sort_by_name)).setIcon(R.drawable.ic_action_sort_1)
                .setAlphabeticShortcut('n').setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Handles the selected options menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // resolve the id of menu item
        switch (item.getItemId()) {
            // user changed sort preference
            case 5:

                // The sort choice is written into the activity's intent as an extra, because
                // onCreateLoader reads it from there after restartLoader. Data is only set when it
                // is null, so whichever URI is set first stays: CONTENT_URI here or SUMMARY_URI in
                // onCreateLoader.
                Intent it = getActivity().getIntent();

                if (it.getData() == null)
                    it.setData(ListsContract.CONTENT_URI);

                // In the extra, 0 means "by creation date" and 1 means "by name".
                if (sortAlphabetically) { // was by name
                    // now we want to sort by date
                    it.putExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly", 0);

                    SharedPreferences.Editor editor = prefs.edit();

                    // save to prefs
                    editor.putBoolean("pref_sortAlphabeticaly", false);
                    // commit() writes synchronously, so the saved choice is on disk before the
                    // loader is restarted.
                    editor.commit();

                    // The activity layout must contain R.id.drawer_layout for the Snackbar to find
                    // its anchor.
                    Snackbar.make(getActivity().findViewById(R.id.drawer_layout), R.string.menu_sort_by_creation, Snackbar.LENGTH_LONG).show();

                    if (getActivity() != null) {
                        String sortMenuTitle = getActivity().getString(R.string.menu_sort_by_name);
                        setSortMenuTitle(sortMenuTitle);
                    }
                } else { // was by date
                    // now we want to sort by name
                    it.putExtra("com.ixtavel.android.shoppinglist.sortAlphabeticaly", 1);

                    SharedPreferences.Editor editor = prefs.edit();

                    // save to prefs
                    editor.putBoolean("pref_sortAlphabeticaly", true);
                    editor.commit();

                    Snackbar.make(getActivity().findViewById(R.id.drawer_layout), R.string.menu_sort_by_name, Snackbar.LENGTH_LONG).show();

                    if (getActivity() != null) {
                        String sortMenuTitle = getActivity().getString(R.string.menu_sort_by_creation);
                        setSortMenuTitle(sortMenuTitle);
                    }
                }

                // restart loader
                LoaderManager.getInstance(this).restartLoader(0, null, this);

                // Returning true marks the event as handled. Any other item id falls through and
                // returns false.
                return true;
        }

        // if we reach this case return false
        return false;
    }

    @Override
    public CursorLoader onCreateLoader(int id, Bundle args) {
        Intent intent = getActivity().getIntent();

        if (intent.getData() == null)
            intent.setData(ListsContract.SUMMARY_URI);

        // use the sort order passed with the intent
        if (intent.getExtras() != null && intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.sortAlphabeticaly")) {
            // Any value other than 0 sorts by name.
            if (intent.getExtras().getInt("com.ixtavel.android.shoppinglist.sortAlphabeticaly") == 0)
                sortAlphabetically = false;
            else
                sortAlphabetically = true;

            // Once set, this flag stays true for the life of this instance, so the prefs are no
            // longer consulted. After the first toggle the extra is always present.
            sortPreferenceSet = true;
        }

        // use the last used sort order
        if (!sortPreferenceSet)
            sortAlphabetically = prefs.getBoolean("pref_sortAlphabeticaly", false);

        // By name uses UPPER(), so "apple" sorts before "Banana" regardless of case. By date shows
        // the newest list first.
        String sortOrder;

        // check the sorting order by name
        if (sortAlphabetically)
            sortOrder = "UPPER(A.SLTITLE) ASC";
        else
            sortOrder = "A.SLCREATED DESC";

        return new CursorLoader(getActivity(), intent.getData(), columns, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // display data
        ListOfListsAdapter adapter = (ListOfListsAdapter) getRecyclerView().getAdapter();
        adapter.cursor = cursor;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ListOfListsAdapter adapter = (ListOfListsAdapter) getRecyclerView().getAdapter();
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }

    public void setSortMenuTitle(String title) {
        // 5 is the id given to the sort item in onCreateOptionsMenu and handled in
        // onOptionsItemSelected.
        menu.findItem(5).setTitle(title);
    }

    /**
     * Get recyclerview.
     */
    public RecyclerView getRecyclerView() {
        // If the fragment has no view yet, this inflates one and makes it the activity's content
        // view. It returns null while detached.
        if (recyclerView == null) {
            if (getActivity() != null) {
                recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_layout, null);
                getActivity().setContentView(recyclerView);
            }
        }
        return recyclerView;
    }
}
