package com.ixtavel.android.shoppinglist.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lists.ui.UnitTypeAdapter;
import app.data.UnitTypesContract;
import app.shoppinglist.ui.ListItemViewHolder2;

import com.ixtavel.android.shoppinglist.R;

import z0.a_2;

/**
 * Lists all unit types without a filter: default units first, then by title ignoring case. No
 * instance state is saved.
 */
public class UnitTypesListFragment extends Fragment implements
        a_2.a_3<Cursor> {

    public static final String[] unitTypeProjection = new String[] { "_id", "UTTITLE",
            "UTCOLOR", "UTORDER",
            "UTMODIFIED","UTCREATED",
            "UTENABLED", "UTDEFAULT"};
    public RecyclerView recyclerView=null;

    @Override
    public final void A(Bundle savedInstanceState) {
        super.A(savedInstanceState);


        a_2.a(this).e(1, this);


        LinearLayoutManager layoutManager = new LinearLayoutManager(1);
        getRecyclerView().setLayoutManager(layoutManager);
        RecyclerView.Adapter<ListItemViewHolder2> adapter = new UnitTypeAdapter(l());
        adapter.j();
        getRecyclerView().setAdapter(adapter);




    }





    @Override
    public final View J(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuses a view that getRecyclerView may already have made. This path inflates the layout
        // without padding, while getRecyclerView falls back to the padded one.
        if(recyclerView ==null) {
           recyclerView = (RecyclerView) inflater
                    .inflate(R.layout.recyclerview_layout_without_padding, null);
        }

        return recyclerView;
    }
    public final RecyclerView getRecyclerView(){

        if(recyclerView ==null && l()!=null) {
            recyclerView = (RecyclerView) LayoutInflater.from(l())
                    .inflate(R.layout.recyclerview_layout, null);
            l().setContentView(recyclerView);
        }

        return recyclerView;
    }



    @Override
    public final void H(Bundle savedInstanceState) {
        super.H(savedInstanceState);
    }



    @Override
    public final void T(Bundle outState) {
    }



    @Override
    public final a1.b_2 h(Bundle args) {

        Intent intent = l().getIntent();
        if(intent.getData()==null){
            // The query below uses the intent data as its URI, so this keeps that URI from being
            // null.
            intent.setData(UnitTypesContract.CONTENT_URI);
        }

        // UTDEFAULT DESC puts rows with the larger default value first, and UPPER makes the title
        // order case-insensitive.
        String sortOrder = "UTDEFAULT DESC, UPPER(unittypes.UTTITLE) ASC";



        String[] listItemSelectionArgs =null;
        String listItemSelection =null;

        return new a1.b_2(
                l(),
                intent.getData(),
                unitTypeProjection,
                listItemSelection,
                listItemSelectionArgs,
                sortOrder);
    }



    @Override
    public final void g(Object loadedData) {
        final Cursor unitTypesCursor = (Cursor) loadedData;
        UnitTypeAdapter adapter = (UnitTypeAdapter)getRecyclerView().getAdapter();

        adapter.cursor = unitTypesCursor;
        adapter.d();

    }

    @Override
    public final void e() {

        UnitTypeAdapter adapter = (UnitTypeAdapter)getRecyclerView().getAdapter();

        adapter.cursor = null;
        adapter.d();
    }


}
