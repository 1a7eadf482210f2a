/*
 * Loads the categories used by a shopping list's items off the main thread and adds each one to
 * the fragment's category filter submenu. doInBackground queries the list items behind the
 * activity's intent uri and collects categories from rows that carry complete category data.
 * onPostExecute then runs on the UI thread and turns the collected categories into menu items.
 * Errors while loading are swallowed, so the menu simply gets fewer entries or none.
 */
package app.dialogs;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import app.ads.Category;

import com.ixtavel.android.shoppinglist.ui.fragments.ShoppingListListItemsFragment;

import java.util.ArrayList;

import app.data.ListItemsContract;

public final class CategoryMenuLoader extends AsyncTask<Void, Void, ArrayList<Category>> {
    /**
     * Supplies the activity, and through it the intent and content resolver, for the query, plus
     * the categoryFilterItem whose submenu receives the entries.
     */
    public final ShoppingListListItemsFragment fragment;

    @Override
    public ArrayList<Category> doInBackground(Void[] params) {
        ArrayList<Category> list = new ArrayList<Category>();
        try {
            // detect uri
            Intent i = fragment.getActivity().getIntent();
            Uri uriPointingToShoppingList = i.getData();
            // With no data uri, the general list-items uri is queried and also written back to the
            // intent, so later readers of getData() see the same uri.
            if (uriPointingToShoppingList == null) {
                uriPointingToShoppingList = ListItemsContract.CONTENT_URI;
                i.setData(uriPointingToShoppingList);
            }
            // query db
            String sortOrder = "SLITITLE";
            ContentResolver contentResolver = fragment.getActivity().getContentResolver();
            Cursor cursor = contentResolver.query(uriPointingToShoppingList, null, null, null, sortOrder);
            // create menu items with categories
            int categoryField = cursor.getColumnIndex("SLICATEGORY_ID");
            int categoryTitleField = cursor.getColumnIndex("CTITLE");
            int categoryColorField = cursor.getColumnIndex("CCOLOR");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // is object valid?
                if (!cursor.isNull(categoryField) &&
                        !TextUtils.isEmpty(cursor.getString(categoryTitleField)) &&
                        !cursor.isNull(categoryColorField)) {
                    Category category = new Category();
                    category.id = cursor.getInt(categoryField);
                    cursor.getInt(categoryColorField);
                    category.title = cursor.getString(categoryTitleField);
                    list.add(category);
                }
            }
            cursor.close();
        } catch(Exception e) {
            // this menu is only additional information, not so important if it will not created
        }
        // Returns whatever was collected, so an exception partway through yields the categories
        // read before it.
        return list;
    }

    @Override
    public void onPostExecute(ArrayList<Category> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        for (Category category : categories) {
            // category menu item ids are offset by 10000
            int itemId = category.id + 10000;
            // Checked for each category, so a missing filter item or submenu skips every entry
            // without an error.
            if (fragment.categoryFilterItem == null || fragment.categoryFilterItem.getSubMenu() == null) continue;
            Menu targetMenu = fragment.categoryFilterItem.getSubMenu();
            // findItem drops the categories repeated in the loader's list, so each id appears
            // once; for example, category id 7 seen twice gives a single item with id 10007.
            if (targetMenu.findItem(itemId) == null) {
                MenuItem mi = targetMenu.add(0, itemId, 0, category.title);
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    public CategoryMenuLoader(ShoppingListListItemsFragment fragment) {
        this.fragment = fragment;
    }
}
