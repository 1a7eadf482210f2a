/*
 * Shows the items of one shopping list in a RecyclerView, loaded through loader 0 as a
 * CursorLoader on the host's list URI. onCreateLoader builds the query from three inputs: a
 * category filter (intent extras first, then loader args), an optional title search, and a sort
 * clause from buildSortClause. onLoadFinished and onLoaderReset swap the cursor on the
 * ShoppingListItemsAdapter attached in onActivityCreated. Menu actions, search typing and restored
 * state all change the list by calling restartLoader with a new args bundle. The loader code also
 * rewrites the fields for sort order, category filter and bought-item placement, which
 * onSaveInstanceState then saves.
 */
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
import android.view.MenuInflater;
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
import app.dialogs.ItemSortDialogFragment;
import app.shoppinglist.ui.ItemViewHolder;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListItemsListActivity;

import java.util.Arrays;

import androidx.loader.app.LoaderManager;

/**
 * Shows the items of one list with a sort order, an optional category filter and an optional title
 * search. All three are kept across instance-state saves under the bundle keys written in
 * onSaveInstanceState and read back in onActivityCreated.
 */
public class ShoppingListListItemsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * onCreateLoader casts the host to this interface to get the query URI, and onLoadFinished casts
     * it to set the title. A host that does not implement it fails there with ClassCastException.
     */
    public interface ListItemsHost {
        String getListId();
        Uri getListUri();
        void setListTitle(String listTitle);
        void refresh();
    }

    /**
     * onLoadFinished reads the list title by position 3 (SLTITLE), so adding or reordering columns
     * must keep that index or change onLoadFinished.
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
    /**
     * Built once and reused by onCreateView and getRecyclerView, so later calls return the same
     * view and adapter.
     */
    public          RecyclerView recyclerView =null;
    public SharedPreferences preferences;
    // 12341 marks that no sort order has been chosen yet
    public int sortOrder            = 12341;

    public Menu menu;
    public MenuItem categoryFilterItem;

    public SearchView searchView;

    //Category filter:
    public boolean         categoryFilterActive = false;
    /**
     * Title of the active category, used for the filter label and saved with the instance state.
     */
    public String          categoryFilterName;
    /**
     * Id of the active category, or 0 for no filter; 0 is also the value onCreateLoader treats as
     * no filter.
     */
    public int             categoryFilterId = 0;

    /**
     * Reread from preferences on every onCreateLoader, so values restored from the bundle last
     * only until the next load.
     */
    public boolean         moveBoughtToBottom = false;
    public boolean         moveBoughtToTop = false;

    /**
     * Non-null only between a restore in onActivityCreated and the next onPrepareOptionsMenu,
     * which consumes it.
     */
    public String searchText;
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        preferences      = getActivity().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);

        Bundle loaderArgs = null;
        // The saved category id is passed on under the loader's filter key, so the first query is
        // already filtered; the saved search text is not added here and comes back later through
        // the search view.
        if(savedInstanceState!=null && savedInstanceState.getInt("filterByCategoryIdForBundle", 0)!=0){
            loaderArgs = new Bundle();
            loaderArgs.putInt("com.ixtavel.android.shoppinglist.filterByCategory", savedInstanceState.getInt("filterByCategoryIdForBundle", 0));
        }
        LoaderManager.getInstance(this).initLoader(0, loaderArgs, this);


        // The adapter is attached here, after initLoader; onLoadFinished casts whatever adapter
        // the list holds, so it must be this ShoppingListItemsAdapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        getRecyclerView().setLayoutManager(layoutManager);
        RecyclerView.Adapter<ItemViewHolder> adapter = new ShoppingListItemsAdapter(getActivity());
        // RecyclerView refuses to change stable ids once the adapter has observers, so this must
        // come before setAdapter.
        adapter.setHasStableIds(true);
        getRecyclerView().setAdapter(adapter);

        if(savedInstanceState!=null){

            // Falls back to the 12341 sentinel, so buildSortClause rereads the preference on the
            // next load when nothing was saved.
            sortOrder =savedInstanceState.getInt("listSortForBundle",12341);
            moveBoughtToTop=savedInstanceState.getBoolean("listSortForMarkedMovingToTopForBundle",false);
            moveBoughtToBottom=savedInstanceState.getBoolean("listSortForMarkedMovingToBottomForBundle",false);


            // The key is only present when a category filter was active at save time, because
            // onSaveInstanceState removes it otherwise.
            if(savedInstanceState.containsKey("filterByCategoryNameForBundle")){


                String categoryName = savedInstanceState.getString("filterByCategoryNameForBundle");
                this.categoryFilterName=categoryName;
                // The category name is inserted into the showing_only format string for the label.
                setFilterLabel(getResources().getString(R.string.showing_only, categoryName));
                setFilterLabelVisible(true);

                this.categoryFilterName=categoryName;
                this.categoryFilterActive=true;
                this.categoryFilterId=savedInstanceState.getInt("filterByCategoryIdForBundle", 0);
            }

            // Kept here until onPrepareOptionsMenu puts it back into the search view.
            if(savedInstanceState.containsKey("filterCurrentSearchText")){
                searchText=savedInstanceState.getString("filterCurrentSearchText");
            }



        }


    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onCreateOptionsMenu or onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if(recyclerView ==null) {
           recyclerView = (RecyclerView) inflater
                    .inflate(R.layout.recyclerview_layout, null);
        }

        return recyclerView;
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // All keys written here match the ones onActivityCreated reads back.
        outState.putInt("listSortForBundle", sortOrder);
        outState.putBoolean("listSortForMarkedMovingToBottomForBundle", moveBoughtToBottom);
        outState.putBoolean("listSortForMarkedMovingToTopForBundle", moveBoughtToTop);

        // Removing the keys when no filter is active makes the containsKey check in
        // onActivityCreated fail, so a stale filter is not restored.
        if(categoryFilterActive) {
            outState.putString("filterByCategoryNameForBundle", categoryFilterName);
            outState.putInt("filterByCategoryIdForBundle", categoryFilterId);
        }else{
            outState.remove("filterByCategoryNameForBundle");
            outState.remove("filterByCategoryIdForBundle");
        }



        // Only non-empty search text is saved, so an empty query restores nothing.
        if(searchView !=null && searchView.getQuery()!=null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
            outState.putString("filterCurrentSearchText", searchView.getQuery().toString());
        }

    }

    /**
     * Inflates the list on first use and, when getActivity() is non-null, also makes it the content
     * view. Returns null when neither a view nor getActivity() is available.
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
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        this.menu = menu;

        // Looks up the category submenu item declared in the menu resource.
        categoryFilterItem = menu.findItem(R.id.submenu_filter_by_category);
        // The loader run from onResume may finish before the menu exists; fill the new submenu too.
        new CategoryMenuLoader(this).execute();

        // Item id 1 is matched by the first case in onOptionsItemSelected. It must stay outside
        // the 10001 to 29999 range used by category items.
        menu.add(0, 1, 3, R.string.menu_sort )
                .setIcon(R.drawable.ic_action_sort_1_dark)
                .setAlphabeticShortcut('s')
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);





    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // The listener is set again on each prepare, so the current SearchView instance is always
        // the one wired to the loader.
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();

        // Each change of the query reloads the items with it, keeping the category filter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each call sends the current category id with the new text; an empty text leaves
                // only the category filter in the query.
                Bundle args = new Bundle();
                args.putInt("com.ixtavel.android.shoppinglist.filterByCategory", categoryFilterId);
                args.putString("com.ixtavel.android.shoppinglist.searchString", newText);
                LoaderManager.getInstance(ShoppingListListItemsFragment.this).restartLoader(0, args, ShoppingListListItemsFragment.this);
                return true;
            }
        });
        //restore the search text saved with the instance state (once):
        if (searchText != null && !TextUtils.isEmpty(searchText)) {
            // setQuery with submit true changes the text, which runs onQueryTextChange above and
            // reloads with the saved search. Clearing searchText afterwards makes the restore
            // happen only once.
            searchItem.expandActionView();
            searchView.setQuery(searchText, true);
            searchView.clearFocus();
            searchText = null;
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1: {
                if(getActivity() instanceof ShoppingListItemsListActivity){
                    if (((ShoppingListItemsListActivity) getActivity()).getListId() != null) {


                        // Encodes placement for the dialog: 0 none, 2 bought at bottom, 1 bought
                        // at top. Top is checked last, so when both flags are true the code sent
                        // is 1.
                        int moveMarkedToBottomBehaviour = 0;
                        if (moveBoughtToBottom) {
                            moveMarkedToBottomBehaviour = 2;
                        }

                        if (moveBoughtToTop) {
                            moveMarkedToBottomBehaviour = 1;
                        }


                        // The host keeps the list id as a string; a non-numeric id makes parseLong
                        // throw NumberFormatException.
                        long listId = Long.parseLong(((ShoppingListItemsListActivity) getActivity()).getListId());

                        ItemSortDialogFragment newFragment = new ItemSortDialogFragment();

                        Bundle args = new Bundle();
                        args.putLong("listID", listId);
                        args.putInt("listCurrentSortOrder", sortOrder);

                        args.putInt("listCurrentMoveMarkedItemsBehav", moveMarkedToBottomBehaviour);


                        newFragment.setArguments(args);

                        // The dialog is shown through the activity's fragment manager under this
                        // tag, not as a child of this fragment.
                        newFragment.show(getActivity().getSupportFragmentManager(),
                                "ChooseSortingOfListDialogFragment");


                    }
                }
                return true;
            }
            case R.id.menu_category_filter_show_all:{

                    // Args without a category make onCreateLoader take the no-filter branch, which
                    // hides the label and clears the category flags. The search string is kept.
                    Bundle showAllOptions = new Bundle();
                    // An empty query is still put in the bundle, but onCreateLoader ignores empty
                    // search strings.
                    if(searchView !=null && searchView.getQuery()!=null) {
                        showAllOptions.putString("com.ixtavel.android.shoppinglist.searchString", searchView.getQuery().toString());
                    }
                    LoaderManager.getInstance(this).restartLoader(0, showAllOptions, this);
                return true;
            }
            default: {
                // category menu items carry the category id offset by 10000
                if (item.getItemId() > 10000 && item.getItemId() < 30000) {
                    String categoryTitle = item.getTitle().toString();

                    setFilterLabel(getResources().getString(R.string.showing_only, categoryTitle));
                    setFilterLabelVisible(true);

                    // The category id is not stored here; onCreateLoader sets categoryFilterId
                    // from the args when the loader restarts.
                    this.categoryFilterName = categoryTitle;
                    this.categoryFilterActive = true;

                    Bundle mainListFilterOptions = new Bundle();
                    // This is the same key onCreateLoader reads from args, where a value of 0 means
                    // no filter.
                    mainListFilterOptions.putInt("com.ixtavel.android.shoppinglist.filterByCategory", item.getItemId() - 10000);
                    if(searchView !=null && searchView.getQuery()!=null) {
                        mainListFilterOptions.putString("com.ixtavel.android.shoppinglist.searchString", searchView.getQuery().toString());
                    }

                    LoaderManager.getInstance(this).restartLoader(0, mainListFilterOptions, this);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Has no effect unless the host is a ShoppingListItemsListActivity with a non-null
     * categoryFilterTitle view.
     */
    public final void setFilterLabel(final String text){

        if(getActivity()!=null && getActivity() instanceof ShoppingListItemsListActivity &&((ShoppingListItemsListActivity) getActivity()).categoryFilterTitle!=null) {
            ((ShoppingListItemsListActivity)getActivity()).categoryFilterTitle.setText(text);
        }

    }

    /**
     * Same host check as setFilterLabel; hiding uses GONE, so the label takes no space.
     */
    public final void setFilterLabelVisible(final boolean isVisible){

        if(getActivity()!=null && getActivity() instanceof ShoppingListItemsListActivity &&((ShoppingListItemsListActivity) getActivity()).categoryFilterTitle!=null) {
            if (isVisible) {
                ((ShoppingListItemsListActivity) getActivity()).categoryFilterTitle.setVisibility(View.VISIBLE);
            } else {
                ((ShoppingListItemsListActivity) getActivity()).categoryFilterTitle.setVisibility(View.GONE);
            }
        }






    }



    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so the category data is refetched each time the fragment comes
        // back to the front.
        final CategoryMenuLoader loader = new CategoryMenuLoader(this);
        loader.execute();
    }



    @Override
    public final androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The default data URI is written into the activity's intent when it has none, but the
        // query below uses the host's getListUri instead.
        Intent intent = getActivity().getIntent();
        if(intent.getData()==null){
            intent.setData(ListItemsContract.CONTENT_URI);
        }

        preferences      = getActivity().getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);

        // Both placement flags come from preferences; buildSortClause checks bottom first, so it
        // wins when both are set.
        moveBoughtToBottom=preferences.getBoolean("checkbox_preference_items_bought_on_bottom_of_list", false);

        moveBoughtToTop=preferences.getBoolean("checkbox_preference_items_bought_on_top_of_list", false);


        // Besides returning the ORDER BY text, buildSortClause updates the sortOrder field; this
        // local String only shadows it inside this method.
        String sortOrder = buildSortClause(intent);


        String[] listItemSelectionArgs =null;
        String listItemSelection =null;

        // Intent extras take precedence over loader args. Example: extra 5 with args 7 filters on
        // category 5.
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

                // This branch clears the label, so a restart with args that carry no category
                // removes the filter shown to the user.
                setFilterLabel(null);
                setFilterLabelVisible(false);

                //no category filter
                categoryFilterActive=false;
                categoryFilterId=0;
            }
        }

        // Example: category 4 and search "milk" give selection "SLICATEGORY_ID = ? AND
        // UPPER(SLITITLE) LIKE UPPER(?)" with args {"4", "%milk%"}.
        if(args!=null && args.containsKey("com.ixtavel.android.shoppinglist.searchString")&& !TextUtils.isEmpty(args.getString("com.ixtavel.android.shoppinglist.searchString"))){
            //search filter active:
            if(listItemSelection==null){
                listItemSelection=  "UPPER(SLITITLE) LIKE UPPER(?)";
            }else {
                listItemSelection +=" AND UPPER(SLITITLE) LIKE UPPER(?)";
            }



            if(listItemSelectionArgs!=null){
                String[] beforeAdd = listItemSelectionArgs;
                // Grows the array by one so the search pattern lines up with the second
                // placeholder.
                listItemSelectionArgs=Arrays.copyOf(beforeAdd, beforeAdd.length+1);
                listItemSelectionArgs[beforeAdd.length]="%"+args.getString("com.ixtavel.android.shoppinglist.searchString")+"%";
            }else{
                listItemSelectionArgs= new String[]{"%"+args.getString("com.ixtavel.android.shoppinglist.searchString")+"%"};
            }

        }

        // The host cast throws ClassCastException when the activity does not implement
        // ListItemsHost.
        return new androidx.loader.content.CursorLoader(
                getActivity(),
                ((ListItemsHost)getActivity()).getListUri(),
                listItemProjection,
                listItemSelection,
                listItemSelectionArgs,
                sortOrder);
    }



    /**
     * Intent extras are tested in a fixed order (alphabetical 2, category title 3, category order
     * 0, new on top 1), and the first key present wins. The stored preference is read only while
     * sortOrder is still 12341, with a default of 1. Any code other than 2, 3 or 0 falls through
     * to newest-first by creation time. When a bought flag is set, the bought column becomes the
     * first sort key: ascending for bottom, descending for top.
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
            // Once set here, sortOrder is no longer the sentinel, so later loads keep this value
            // instead of reading the preference again.
            sortOrder = preferences.getInt("pref_sortTypeForListItems", 1);
        }

        //build sort clause:
        if(sortOrder == 2){
            //sort alphabeticaly:
            if(moveBoughtToBottom){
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
                // Reached for code 1 and for any unmatched code.
                return "listitems.SLIBOUGHT ASC, listitems.SLICREATED DESC";
            }else if(moveBoughtToTop){
                return "listitems.SLIBOUGHT DESC, listitems.SLICREATED DESC";
            }

            return "listitems.SLICREATED DESC";



    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor loadedData) {
        final Cursor listItemsCursor = (Cursor) loadedData;
        ShoppingListItemsAdapter adapter = (ShoppingListItemsAdapter)getRecyclerView().getAdapter();

        // The adapter reads the cursor from its public field; notifyDataSetChanged redraws every
        // row, since no diff is computed.
        adapter.cursor = listItemsCursor;
        adapter.notifyDataSetChanged();

        // An empty result makes moveToFirst false, so the list title shown keeps its previous
        // value.
        if(!listItemsCursor.isClosed()&& listItemsCursor.moveToFirst()){
            //List title:

            if(!listItemsCursor.isNull(3)) {
                // Index 3 is SLTITLE in listItemProjection; each row carries the list title, so
                // the first row is enough.
                String listTitle = listItemsCursor.getString(3);
                ((ListItemsHost)getActivity()).setListTitle(listTitle);
            }
        }



    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

        ShoppingListItemsAdapter adapter = (ShoppingListItemsAdapter)getRecyclerView().getAdapter();

        // Drops the adapter's reference so it does not read the cursor after the loader has reset.
        adapter.cursor = null;
        adapter.notifyDataSetChanged();
    }





    public final void saveBooleanPreference(String name, boolean value){
        SharedPreferences.Editor spe = preferences.edit();
        spe.putBoolean(name, value);
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        spe.commit();
    }




}
