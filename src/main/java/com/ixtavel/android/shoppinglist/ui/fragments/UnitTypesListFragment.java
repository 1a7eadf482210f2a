/*
 * Shows every unit type in a RecyclerView through UnitTypeAdapter. Loader 1 queries the activity
 * intent's data URI, which defaults to UnitTypesContract.CONTENT_URI, with no selection and a
 * fixed sort. onLoadFinished and onLoaderReset swap the adapter's cursor, and no instance state is
 * kept.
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

import app.lists.ui.UnitTypeAdapter;
import app.data.UnitTypesContract;
import app.shoppinglist.ui.UnitTypeViewHolder;

import com.ixtavel.android.shoppinglist.R;

public class UnitTypesListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    public static final String[] unitTypeProjection = new String[] { "_id", "UTTITLE",
            "UTCOLOR", "UTORDER",
            "UTMODIFIED","UTCREATED",
            "UTENABLED", "UTDEFAULT"};
    public RecyclerView recyclerView=null;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Id 1 with no args; onCreateLoader ignores both.
        LoaderManager.getInstance(this).initLoader(1, null, this);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        getRecyclerView().setLayoutManager(layoutManager);
        RecyclerView.Adapter<UnitTypeViewHolder> adapter = new UnitTypeAdapter(getActivity());
        // Set before setAdapter, because RecyclerView rejects a change of stable ids once
        // observers are registered.
        adapter.setHasStableIds(true);
        getRecyclerView().setAdapter(adapter);




    }





    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Uses the padding-free layout; the fallback in getRecyclerView inflates the padded layout
        // instead.
        if(recyclerView ==null) {
           recyclerView = (RecyclerView) inflater
                    .inflate(R.layout.recyclerview_layout_without_padding, null);
        }

        return recyclerView;
    }
    /**
     * Inflates a list and makes it the activity's content view only when onCreateView has not run
     * yet; returns null when there is neither a view nor an activity.
     */
    public final RecyclerView getRecyclerView(){

        if(recyclerView ==null && getActivity()!=null) {
            recyclerView = (RecyclerView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.recyclerview_layout, null);
            getActivity().setContentView(recyclerView);
        }

        return recyclerView;
    }



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public final void onSaveInstanceState(Bundle outState) {
    }



    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Intent intent = getActivity().getIntent();
        // The default URI is written into the activity intent, and the query below reads it back
        // from there.
        if(intent.getData()==null){
            intent.setData(UnitTypesContract.CONTENT_URI);
        }

        // Rows with UTDEFAULT set sort first, then titles sort case-insensitively.
        String sortOrder = "UTDEFAULT DESC, UPPER(unittypes.UTTITLE) ASC";



        String[] listItemSelectionArgs =null;
        String listItemSelection =null;

        return new CursorLoader(
                getActivity(),
                intent.getData(),
                unitTypeProjection,
                listItemSelection,
                listItemSelectionArgs,
                sortOrder);
    }



    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor loadedData) {
        final Cursor unitTypesCursor = (Cursor) loadedData;
        UnitTypeAdapter adapter = (UnitTypeAdapter)getRecyclerView().getAdapter();

        // The adapter reads its public cursor field; every row is redrawn.
        adapter.cursor = unitTypesCursor;
        adapter.notifyDataSetChanged();

    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {

        UnitTypeAdapter adapter = (UnitTypeAdapter)getRecyclerView().getAdapter();

        // Clears the reference so the adapter does not read a cursor the reset loader no longer
        // provides.
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }


}
