/*
 * Lists members from the content provider in a RecyclerView, ordered by title. onActivityCreated
 * starts CursorLoader id 1 and installs a MemberListAdapter, and the loader callbacks hand each
 * new cursor to that adapter or clear it on reset.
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

import com.ixtavel.android.shoppinglist.R;

import app.lists.ui.MemberListAdapter;
import app.data.MembersContract;

/**
 * Displays a list of members in a RecyclerView.
 */
public class MembersListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * {@link Cursor} columns
     */
    public static final String[] COLUMNS = {
            "_id",
            "MCREATED",
            "MTITLE",
            "MUNIQUEIDENT",
            "MMODIFIED",
            "MSHOPPING_LIST_ID",
    };

    /**
     * Inflated once in onCreateView; getRecyclerView inflates another layout if it is called
     * first.
     */
    public RecyclerView recyclerView = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Id 1 is scoped to this fragment's LoaderManager, so it cannot clash with loader ids of
        // other fragments.
        LoaderManager.getInstance(this).initLoader(1, null, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        getRecyclerView().setLayoutManager(linearLayoutManager);
        RecyclerView.Adapter adapter = (new MemberListAdapter(getActivity()));
        // Must precede setAdapter; RecyclerView rejects a stable-id change once the adapter has
        // observers.
        adapter.setHasStableIds(true);
        getRecyclerView().setAdapter(adapter);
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
        if (recyclerView == null) {
            recyclerView = (RecyclerView) inflater.inflate(R.layout.recyclerview_layout_without_padding, null);
        }
        return recyclerView;
    }

    /**
     * @return the RecyclerView used in this ListFragment.
     */
    public RecyclerView getRecyclerView() {
        if (recyclerView == null && getActivity() != null) {
            recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_layout, null);
            getActivity().setContentView(recyclerView);
        }
        return recyclerView;
    }

    /**
     * Saves nothing; the loader and its cursor survive recreation through LoaderManager.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public CursorLoader onCreateLoader(int id, Bundle args) {
        Intent intent = getActivity().getIntent();
        // Data already on the activity's intent wins; otherwise the members URI is stored on that
        // intent.
        if (intent.getData() == null) {
            intent.setData(MembersContract.CONTENT_URI);
        }

        // No selection, so every row at that URI is loaded, sorted by the qualified members.MTITLE
        // column in ascending order.
        return new CursorLoader(getActivity(), intent.getData(), COLUMNS, null, null, "members.MTITLE ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter reads rows from this cursor. onLoaderReset sets it to null, so the adapter has to
        // handle a null cursor.
        MemberListAdapter adapter = (MemberListAdapter) getRecyclerView().getAdapter();

        adapter.cursor = data;
        // Rebinds all rows, since the whole cursor was replaced.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        MemberListAdapter adapter = (MemberListAdapter) getRecyclerView().getAdapter();
        // The loader is about to release the cursor, so the adapter must stop reading it before
        // the rebind.
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }
}
