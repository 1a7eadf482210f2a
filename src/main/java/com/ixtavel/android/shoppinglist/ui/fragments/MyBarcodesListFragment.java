/*
 * Shows the rows of the barcode content provider in a RecyclerView, loaded in the background by a
 * CursorLoader. onActivityCreated starts loader 1 and attaches a BarcodeListAdapter.
 * onLoadFinished passes each new cursor to that adapter. It then adds or removes an empty-state
 * fragment in the host activity, depending on whether any rows came back. The query URI is read
 * from the host activity's intent and written back to it when absent, so the intent is state
 * shared with the activity.
 */
package com.ixtavel.android.shoppinglist.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lists.ui.BarcodeListAdapter;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.MyBarcodeListActivity;

import app.data.BarcodesContract;

import app.dialogs.EmptyStateFragment;

/**
 * Shows the user's list of barcodes.
 */
public class MyBarcodesListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * List of columns to fetch from database.
     */
    public static final String[] columns = {"_id",
            "MBCTITLE", // 1
            "MBCUNIQUEIDENT", // 2
            "MBCMODIFIED", // 3
            "MBCCREATED", // 4
            "MBCTYPE" // 5
    };

    /**
     * Recycler view
     */
    public RecyclerView recyclerView = null;

    /**
     * The inflated view is kept in a field and returned again on later calls. It is inflated
     * without a parent, so layout params on the XML root are not applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (recyclerView == null) {
            recyclerView = (RecyclerView) inflater.inflate(R.layout.recyclerview_layout_without_padding, null);
        }
        return recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // create loader
        LoaderManager.getInstance(this).initLoader(1, null, this);

        // create recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        getRecyclerView().setLayoutManager(linearLayoutManager);

        // create adapter
        BarcodeListAdapter adapter = new BarcodeListAdapter(getActivity());
        // Stable ids let RecyclerView match rows across notifyDataSetChanged, which needs the
        // adapter to report a distinct id per row.
        adapter.setHasStableIds(true);
        getRecyclerView().setAdapter(adapter);
    }

    @Override
    public CursorLoader onCreateLoader(int id, Bundle args) {
        Intent intent = getActivity().getIntent();

        // Writing the default URI into the activity's intent makes later loads and other readers
        // of that intent see the same URI.
        if (intent.getData() == null)
            intent.setData(BarcodesContract.CONTENT_URI);

        // The sort clause qualifies the title with mybarcodes, so it relies on the provider query
        // exposing that table name or alias.
        return new CursorLoader(getActivity(), intent.getData(), columns, null, null, "mybarcodes.MBCTITLE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // display data
        BarcodeListAdapter adapter = (BarcodeListAdapter) getRecyclerView().getAdapter();
        // The loader owns this cursor and closes it when it is replaced, so the adapter only holds
        // a reference.
        adapter.cursor = cursor;
        adapter.notifyDataSetChanged();

        // check if fragment is empty
        if (cursor.getCount() == 0) {
            // The cast requires the host to be MyBarcodeListActivity, otherwise a
            // ClassCastException is thrown.
            if (((MyBarcodeListActivity) getActivity()).findViewById(R.id.main_content) != null) {
                // Each empty load would otherwise add one more empty-state fragment, and the
                // removal below takes away only one.
                if (((MyBarcodeListActivity) getActivity()).findViewById(R.id.main_content)
                        .findViewById(R.id.no_data_fragment_container) != null
                        && getActivity().getSupportFragmentManager().findFragmentById(R.id.no_data_fragment_container) == null) {
                    // inject empty list fragment
                    EmptyStateFragment emptyFragment = new EmptyStateFragment();

                    // inject intent params into empty fragment
                    Bundle args = getActivity().getIntent().getExtras();
                    // If the intent has no extras, the empty-state fragment gets null arguments.
                    emptyFragment.setArguments(args);

                    // Load results can arrive after the activity has saved its state, and a plain
                    // commit would throw at that point.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.no_data_fragment_container, emptyFragment).commitAllowingStateLoss();
                }
            }
        } else { // remove empty list fragment
            if (((MyBarcodeListActivity) getActivity()).findViewById(R.id.main_content) != null) {
                if (((MyBarcodeListActivity) getActivity()).findViewById(R.id.main_content)
                        .findViewById(R.id.no_data_fragment_container) != null) {
                    // find empty list fragment
                    Fragment emptyFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.no_data_fragment_container);

                    // Nothing is removed when no empty-state fragment was added, for example when
                    // the first load already had rows.
                    if (emptyFragment != null)
                        getActivity().getSupportFragmentManager().beginTransaction().remove(emptyFragment).commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * The loader is about to close the cursor, so the adapter must drop it and cope with a null
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        BarcodeListAdapter adapter = (BarcodeListAdapter) getRecyclerView().getAdapter();
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Get recyclerview.
     */
    public RecyclerView getRecyclerView() {
        // Fallback for calls before onCreateView. It inflates the padded layout and replaces the
        // activity's whole content view with it. It returns null while the fragment is not
        // attached to an activity.
        if (recyclerView == null) {
            if (getActivity() != null) {
                recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_layout, null);
                getActivity().setContentView(recyclerView);
            }
        }
        return recyclerView;
    }
}
