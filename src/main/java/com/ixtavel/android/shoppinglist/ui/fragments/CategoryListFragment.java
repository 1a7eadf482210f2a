/*
 * Lists categories from the content provider in a RecyclerView. A CursorLoader feeds its cursor to
 * a CategoryListAdapter, which receives this fragment as its ReorderHost, and an ItemTouchHelper
 * built from CategoryOrderAdapter handles touch gestures on the rows. onActivityCreated starts the
 * loader, sets up the adapter and touch helper, and calls ShoppingDb.resetItemOrder once. The
 * orderResetDone flag is saved in the instance state so that a recreated fragment skips that call.
 */
package com.ixtavel.android.shoppinglist.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;

import app.lists.ui.CategoryListAdapter;
import app.data.CategoriesContract;
import app.db.ShoppingDb;

import app.reorder.ReorderHost;

import touch.CategoryOrderAdapter;

/**
 * Displays a list of categories in a RecyclerView.
 */
public class CategoryListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, ReorderHost {

    /**
     * {@link Cursor} columns
     */
    public static final String[] CATEGORY_COLUMNS = {
            "_id",
            "CTITLE",
            "CCOLOR",
            "CORDER",
            "CMODIFIED",
            "CCREATED",
            "CENABLED"
    };
    /**
     * Bundle key for orderResetDone, shared by onActivityCreated and onSaveInstanceState.
     */
    public static final String KEY_CATEGORY_ODER_RESET_DONE = "CATEGORY_LIST_FRAGMENT_CATEGORY_ODER_RESET_DONE";

    /**
     * {@link RecyclerView} used for laying out the categories in this fragment.
     */
    public RecyclerView recyclerView = null;

    /**
     * Whether the category order has already been reset.
     */
    public boolean orderResetDone = false;

    public ItemTouchHelper itemTouchHelper;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);
        // Loader id 3 is scoped to this fragment's LoaderManager; if a loader with that id already
        // exists it is reused and its last cursor is delivered again instead of calling
        // onCreateLoader.
        LoaderManager.getInstance(this).initLoader(3, null, this);
        // Initialize the adapter
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        getRecyclerView().setLayoutManager(linearLayoutManager);
        CategoryListAdapter adapter = new CategoryListAdapter(getActivity(), this);
        // Set before setAdapter, since RecyclerView rejects this change once the adapter has
        // observers.
        adapter.setHasStableIds(true);
        getRecyclerView().setAdapter(adapter);


        // Wraps the same adapter instance set just above, read back from the recycler view.
        final ItemTouchHelper.Callback callback = new CategoryOrderAdapter(((CategoryListAdapter) getRecyclerView().getAdapter()));
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(getRecyclerView());

        if (savedInstanceState != null) {
            // A restored bundle without the key yields true, so it also skips the reset. Example:
            // first launch gives null state, the reset runs and the flag becomes true; after
            // rotation the saved true skips it.
            orderResetDone = savedInstanceState.getBoolean(KEY_CATEGORY_ODER_RESET_DONE, true);
        }
        if (!orderResetDone && getActivity() != null) {
            ShoppingDb.resetItemOrder(getActivity());
            orderResetDone = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState saved instance state
     * @return a view containing the fragment's UI, or {@code null}.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once with no parent and reused by later calls.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) inflater.inflate(R.layout.recyclerview_layout_without_padding, null);
        }
        return recyclerView;
    }

    /**
     * @return the RecyclerView used in this ListFragment.
     */
    public RecyclerView getRecyclerView() {
        // Fallback for calls before onCreateView: inflates a different layout and replaces the
        // activity's whole content view with it.
        if (recyclerView == null && getActivity() != null) {
            recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_layout, null);
            getActivity().setContentView(recyclerView);
        }
        return recyclerView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the flag keeps a recreated fragment from resetting the order again.
        outState.putBoolean(KEY_CATEGORY_ODER_RESET_DONE, orderResetDone);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Intent intent = getActivity().getIntent();
        // The default URI is written into the activity's own intent, so data already on that
        // intent takes precedence and later loaders see the same URI.
        if (intent.getData() == null) {
            intent.setData(CategoriesContract.CONTENT_URI);
        }
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);
        // non category first, then by order and title
        return new CursorLoader(getActivity(), intent.getData(), CATEGORY_COLUMNS, null, null,
                "CNONCATEGORY DESC, CORDER ASC, UPPER(categories.CTITLE) ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cast relies on the CategoryListAdapter set in onActivityCreated.
        CategoryListAdapter adapter = (CategoryListAdapter) getRecyclerView().getAdapter();

        // The adapter reads rows from this cursor. onLoaderReset sets it back to null, so the adapter has to
        // handle a null cursor.
        adapter.cursor = data;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        CategoryListAdapter adapter = (CategoryListAdapter) getRecyclerView().getAdapter();
        // The loader is about to release this cursor, so the adapter drops its reference before
        // rows are read from it again.
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }
}
