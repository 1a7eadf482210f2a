package com.ixtavel.android.shoppinglist.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lists.ui.ShoppingListItemsAdapter;
import app.data.ListItemsContract;
import app.dialogs.CategoryMenuLoader;
import dialogs.ChooseSortingOfListDialogFragment;
import app.shoppinglist.ui.ItemViewHolder;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemsListActivity;

import java.util.Arrays;

import z0.a_2;

/**
 * Shows the items of one list with a sort order, an optional category filter and an optional title
 * search. All three are kept across instance-state saves under the bundle keys written in T and
 * read back in A.
 */
public class ShoppingListListItemsFragment extends Fragment implements
        a_2.a_3<Cursor> {

    /**
     * h casts the host to this interface to get the query URI, and g casts it to set the title. A
     * host that does not implement it fails there with ClassCastException.
     */
    public interface ListItemsHost {
        String getListId();
        Uri getListUri();
        void setListTitle(String listTitle);
        void refresh();
    }

    /**
     * g reads the list title by position 3 (SLTITLE), so adding or reordering columns must keep
     * that index or change g.
     */
    public static final String[] listItemProjection = new String[] { "_id", "SLITITLE",
            "SLIQUANTITY", "SLTITLE",
            "SLIBOUGHT", "SLIUNITTYPE",
            "SLIPICTUREURI", "SLISHOPPING_LIST_ID",
            "SLIPRICE", "CTITLE",
            "CCOLOR",
            "CNONCATEGORY",
            "SLICOUPON", "UTTITLE",
            "UTDEFAULT", "SLICATEGORY_ID",
            "SLIBOUGHTDATE", "SLILASTMODIFIEDBY",
            "SLIMODIFIED", "SLIUNITTYPE_ID",
            "SLINOTE", "CORDER"
            };
    public          RecyclerView recyclerView =null;
    public SharedPreferences preferences;
    // 12341 marks that no sort order has been chosen yet
    public int sortOrder            = 12341;

    public Menu menu;
    public MenuItem categoryFilterItem;

    public SearchView searchView;

    //Category filter:
    public boolean         categoryFilterActive = false;
    public String          categoryFilterName;
    public int             categoryFilterId = 0;

    public boolean         moveBoughtToBottom = false;
    public boolean         moveBoughtToTop = false;

    public String searchText;
    @Override
    public final void A(Bundle savedInstanceState) {
        super.A(savedInstanceState);

        preferences      = l().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);

        a_2.a(this).e(0, this);


        LinearLayoutManager layoutManager = new LinearLayoutManager(1);
        getRecyclerView().setLayoutManager(layoutManager);
        RecyclerView.Adapter<ItemViewHolder> adapter = new ShoppingListItemsAdapter(l());
        adapter.j();
        getRecyclerView().setAdapter(adapter);

        if(savedInstanceState!=null){

            // Defaulting to 12341 keeps the order "not yet chosen", so buildSortClause still falls
            // back to the stored preference.
            sortOrder =savedInstanceState.getInt("listSortForBundle",12341);
            moveBoughtToTop=savedInstanceState.getBoolean("listSortForMarkedMovingToTopForBundle",false);
            moveBoughtToBottom=savedInstanceState.getBoolean("listSortForMarkedMovingToBottomForBundle",false);


            // The key is only present when a category filter was active at save time, because T
            // removes it otherwise.
            if(savedInstanceState.containsKey("filterByCategoryNameForBundle")){


                String categoryName = savedInstanceState.getString("filterByCategoryNameForBundle");
                this.categoryFilterName=categoryName;
                setFilterLabel(u().getString(R.string.showing_only, categoryName));
                setFilterLabelVisible(true);

                this.categoryFilterName=categoryName;
                this.categoryFilterActive=true;
            }

            // Kept here until Q puts it back into the search view.
            if(savedInstanceState.containsKey("filterCurrentSearchText")){
                searchText=savedInstanceState.getString("filterCurrentSearchText");
            }



        }


    }

    @Override
    public final void H(Bundle savedInstanceState) {
        super.H(savedInstanceState);
        i0();
    }

    @Override
    public final View J(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuses a view that getRecyclerView may already have made, so the layout manager and
        // adapter set on it stay with the view returned here.
        if(recyclerView ==null) {
           recyclerView = (RecyclerView) inflater
                    .inflate(R.layout.recyclerview_layout, null);
        }

        return recyclerView;
    }


    @Override
    public final void T(Bundle outState) {
        outState.putInt("listSortForBundle", sortOrder);
        outState.putBoolean("listSortForMarkedMovingToBottomForBundle", moveBoughtToBottom);
        outState.putBoolean("listSortForMarkedMovingToTopForBundle", moveBoughtToTop);

        // Removing the key makes the restore path see no filter, instead of one left over from an
        // earlier save.
        if(categoryFilterActive) {
            outState.putString("filterByCategoryNameForBundle", categoryFilterName);
        }else{
            outState.remove("filterByCategoryNameForBundle");
        }



        // Empty search text is not saved, so on restore the search view stays collapsed.
        if(searchView !=null && searchView.getQuery()!=null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
            outState.putString("filterCurrentSearchText", searchView.getQuery().toString());
        }

    }

    /**
     * Inflates the list on first use and, when l() is non-null, also makes it the content view.
     * Returns null when neither a view nor l() is available.
     */
    public final RecyclerView getRecyclerView(){

        if(recyclerView ==null && l()!=null) {
            recyclerView = (RecyclerView) LayoutInflater.from(l())
                    .inflate(R.layout.recyclerview_layout, null);
            l().setContentView(recyclerView);
        }

        return recyclerView;
    }



    @Override
    public final void I(Menu menu) {

        this.menu = menu;

        categoryFilterItem = menu.findItem(R.id.submenu_filter_by_category);

        // Item id 1 is matched by the first case in O. It must stay outside the 10001 to 29999
        // range used by category items.
        menu.add(0, 1, 3, R.string.menu_sort )
                .setIcon(R.drawable.ic_action_sort_1_dark)
                .setAlphabeticShortcut('s')
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);





    }

    @Override
    public final void Q(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();

        //restore the search text saved with the instance state:
        if (searchText != null && !TextUtils.isEmpty(searchText)) {
            searchItem.expandActionView();
            searchView.setQuery(searchText, true);
            searchView.clearFocus();
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {});
    }


    @Override
    public final boolean O(MenuItem item) {

        switch (item.getItemId()) {
            case 1: {
                if(l() instanceof ShoppingListItemsListActivity){
                    if (((ShoppingListItemsListActivity) l()).getListId() != null) {


                        // Encodes where bought items go for the dialog: 0 for neither, 2 for
                        // bottom, 1 for top. If both flags are set, top wins because it is checked
                        // last.
                        int moveMarkedToBottomBehaviour = 0;
                        if (moveBoughtToBottom) {
                            moveMarkedToBottomBehaviour = 2;
                        }

                        if (moveBoughtToTop) {
                            moveMarkedToBottomBehaviour = 1;
                        }


                        // The id was checked for null above, but a non-numeric id makes parseLong
                        // throw NumberFormatException.
                        long listId = Long.parseLong(((ShoppingListItemsListActivity) l()).getListId());

                        ChooseSortingOfListDialogFragment newFragment = new ChooseSortingOfListDialogFragment();

                        Bundle args = new Bundle();
                        args.putLong("listID", listId);
                        args.putInt("listCurrentSortOrder", sortOrder);

                        args.putInt("listCurrentMoveMarkedItemsBehav", moveMarkedToBottomBehaviour);


                        newFragment.h0(args);

                        newFragment.o0(l().J(),
                                "ChooseSortingOfListDialogFragment");


                    }
                }
                return true;
            }
            case R.id.menu_category_filter_show_all:{

                    // Null args make h take the no-filter branch, which hides the label and clears
                    // the category flags. Any search string is dropped as well.
                    a_2.a(this).f(0, null, this);
                return true;
            }
            default: {
                // category menu items carry the category id offset by 10000
                if (item.getItemId() > 10000 && item.getItemId() < 30000) {
                    // For example, item id 10007 filters on category 7, and the item title is
                    // shown as the label and saved in state.
                    String categoryTitle = item.getTitle().toString();

                    setFilterLabel(u().getString(R.string.showing_only, categoryTitle));
                    setFilterLabelVisible(true);

                    this.categoryFilterName = categoryTitle;
                    this.categoryFilterActive = true;

                    Bundle mainListFilterOptions = new Bundle();
                    // This is the same key h reads from args, where a value of 0 means no filter.
                    mainListFilterOptions.putInt("com.ixtavel.android.shoppinglist.filterByCategory", item.getItemId() - 10000);

                    a_2.a(this).f(0, mainListFilterOptions, this);

                    return true;
                }
            }
        }

        return false;
    }

    public final void setFilterLabel(final String text){

        // Does nothing unless the host is ShoppingListItemsListActivity with its
        // categoryFilterTitle present. A null text clears the label.
        if(l()!=null && l() instanceof ShoppingListItemsListActivity &&((ShoppingListItemsListActivity) l()).categoryFilterTitle!=null) {
            ((ShoppingListItemsListActivity)l()).categoryFilterTitle.setText(text);
        }

    }

    public final void setFilterLabelVisible(final boolean isVisible){

        if(l()!=null && l() instanceof ShoppingListItemsListActivity &&((ShoppingListItemsListActivity) l()).categoryFilterTitle!=null) {
            if (isVisible) {
                ((ShoppingListItemsListActivity) l()).categoryFilterTitle.setVisibility(View.VISIBLE);
            } else {
                ((ShoppingListItemsListActivity) l()).categoryFilterTitle.setVisibility(View.GONE);
            }
        }






    }



    @Override
    public final void S() {
        super.S();
        final CategoryMenuLoader loader = new CategoryMenuLoader(this);
        loader.execute();
    }



    @Override
    public final a1.b_2 h(Bundle args) {

        Intent intent = l().getIntent();
        if(intent.getData()==null){
            intent.setData(ListItemsContract.CONTENT_URI);
        }

        preferences      = l().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);

        if(preferences.getBoolean("checkbox_preference_items_bought_on_bottom_of_list", false))
        {
            moveBoughtToBottom=true;
        }

        if(preferences.getBoolean("checkbox_preference_items_bought_on_top_of_list", false))
        {
            moveBoughtToTop=true;
        }


        // Also updates the sortOrder field, which the sort dialog and the saved state read.
        String sortOrder = buildSortClause(intent);


        String[] listItemSelectionArgs =null;
        String listItemSelection =null;

        // A non-zero category id in the intent extras takes precedence over one in args. An id of
        // 0 means no filter in either place.
        if( (intent.getExtras()!=null && intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.filterByCategory")&& intent.getExtras().getInt("com.ixtavel.android.shoppinglist.filterByCategory", 0)!= 0)){
        //category filter from the intent extras:
            categoryFilterActive=true;
            categoryFilterId=intent.getExtras().getInt("com.ixtavel.android.shoppinglist.filterByCategory", 0);
            listItemSelection= "SLICATEGORY_ID = ?";
            listItemSelectionArgs = new String[] {String.valueOf(intent.getExtras().getInt("com.ixtavel.android.shoppinglist.filterByCategory", 0))};

        }else{
            if(args!=null && args.getInt("com.ixtavel.android.shoppinglist.filterByCategory", 0)!= 0){
                  //category filter from the loader arguments:
                categoryFilterActive=true;
                categoryFilterId=args.getInt("com.ixtavel.android.shoppinglist.filterByCategory", 0);
                listItemSelection= "SLICATEGORY_ID = ?";
                listItemSelectionArgs = new String[]{String.valueOf(args.getInt("com.ixtavel.android.shoppinglist.filterByCategory", 0))};
            }else{

                setFilterLabel(null);
                setFilterLabelVisible(false);

                //no category filter
                categoryFilterActive=false;
                categoryFilterId=0;
            }
        }

        // A missing or empty search string adds no clause. The text is wrapped in % and both sides
        // are uppercased, so it matches anywhere in the title regardless of case.
        if(args!=null && args.containsKey("com.ixtavel.android.shoppinglist.searchString")&& !TextUtils.isEmpty(args.getString("com.ixtavel.android.shoppinglist.searchString"))){
            //search filter active:
            if(listItemSelection==null){
                listItemSelection=  "UPPER(SLITITLE) LIKE UPPER(?)";
            }else {
                listItemSelection +=" AND UPPER(SLITITLE) LIKE UPPER(?)";
            }



            // Arguments must follow the placeholder order. Category 5 plus search "milk" gives
            // "SLICATEGORY_ID = ? AND UPPER(SLITITLE) LIKE UPPER(?)" with {"5", "%milk%"}.
            if(listItemSelectionArgs!=null){
                String[] beforeAdd = listItemSelectionArgs;
                listItemSelectionArgs=Arrays.copyOf(beforeAdd, beforeAdd.length+1);
                listItemSelectionArgs[beforeAdd.length]="%"+args.getString("com.ixtavel.android.shoppinglist.searchString")+"%";
            }else{
                listItemSelectionArgs= new String[]{"%"+args.getString("com.ixtavel.android.shoppinglist.searchString")+"%"};
            }

        }

        return new a1.b_2(
                l(),
                ((ListItemsHost)l()).getListUri(),
                listItemProjection,
                listItemSelection,
                listItemSelectionArgs,
                sortOrder);
    }



    /**
     * Resolves sortOrder from the intent extras. The first key present wins, checked in this
     * order: alphabetical, category title, category order, newest first. Only when sortOrder is
     * still 12341 is the stored preference read, defaulting to 1. The result then maps to an ORDER
     * BY clause: 2 sorts by title, 3 by category title, 0 by category order, and anything else
     * newest first.
     */
    public final String buildSortClause(final Intent intent){



        //sort order:

        if(intent.getExtras()!=null && intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.sortAlphabeticaly")){
            //sort alphabeticaly. No category sorting.
            sortOrder = 2;

        }else  if(intent.getExtras()!=null && intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.sortCategory")){
            //category sorting:
            sortOrder = 3;
        }  else  if(intent.getExtras()!=null && intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.sortCategoryOrder")){
            //category order sorting:
            sortOrder = 0;
        }
        else if(intent.getExtras()!=null && intent.getExtras().containsKey("com.ixtavel.android.shoppinglist.sortNewOnTop")){
            sortOrder = 1;
        }

        //fall back to the stored preference:
        if(sortOrder == 12341){
            sortOrder = preferences.getInt("pref_sortTypeForListItems", 1);
        }

        //build sort clause:
        if(sortOrder == 2){
            //sort alphabeticaly:
            if(moveBoughtToBottom){
                // moveBoughtToBottom is checked before moveBoughtToTop in every branch, so with
                // both set the bought column sorts ascending.
                return "listitems.SLIBOUGHT ASC, UPPER(listitems.SLITITLE) ASC";
            }else  if(moveBoughtToTop){
                return "listitems.SLIBOUGHT DESC, UPPER(listitems.SLITITLE) ASC";
            }

            return "UPPER(listitems.SLITITLE) ASC";
        }
        else if(sortOrder == 3){

            //sort by category title:
            if(moveBoughtToBottom){
                return "listitems.SLIBOUGHT ASC, CTITLE ASC, UPPER(listitems.SLITITLE) ASC";
            }else if(moveBoughtToTop){
                return "listitems.SLIBOUGHT DESC, CTITLE ASC, UPPER(listitems.SLITITLE) ASC";
            }
            return "CTITLE ASC, UPPER(listitems.SLITITLE) ASC";

        }else if(sortOrder == 0){

            //sort by category order:
            if(moveBoughtToBottom){
                return "listitems.SLIBOUGHT ASC, CORDER ASC, CTITLE ASC, UPPER(listitems.SLITITLE) ASC";
            }else if(moveBoughtToTop){
                return "listitems.SLIBOUGHT DESC, CORDER ASC, CTITLE ASC, UPPER(listitems.SLITITLE) ASC";
            }
            return "CORDER ASC, CTITLE ASC, UPPER(listitems.SLITITLE) ASC";

        }


            //sort by created_date
            if(moveBoughtToBottom){
                // Any sortOrder other than 0, 2 or 3, including the preference default 1, ends up
                // here.
                return "listitems.SLIBOUGHT ASC, listitems.SLICREATED DESC";
            }else if(moveBoughtToTop){
                return "listitems.SLIBOUGHT DESC, listitems.SLICREATED DESC";
            }

            return "listitems.SLICREATED DESC";



    }

    @Override
    public final void g(Object loadedData) {
        final Cursor listItemsCursor = (Cursor) loadedData;
        ShoppingListItemsAdapter adapter = (ShoppingListItemsAdapter)getRecyclerView().getAdapter();

        adapter.cursor = listItemsCursor;
        adapter.d();

        // Only an open, non-empty cursor updates the title, so an empty list leaves the previous
        // title in place.
        if(!listItemsCursor.isClosed()&& listItemsCursor.moveToFirst()){
            //List title:

            if(!listItemsCursor.isNull(3)) {
                String listTitle = listItemsCursor.getString(3);
                ((ListItemsHost)l()).setListTitle(listTitle);
            }
        }



    }

    @Override
    public final void e() {

        ShoppingListItemsAdapter adapter = (ShoppingListItemsAdapter)getRecyclerView().getAdapter();

        adapter.cursor = null;
        adapter.d();
    }





    public final void saveBooleanPreference(String name, boolean value){
        SharedPreferences.Editor spe = preferences.edit();
        spe.putBoolean(name, value);
        // commit writes synchronously, and its result is ignored.
        spe.commit();
    }




}
