package com.ixtavel.android.shoppinglist.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.data.CategoriesContract;
import app.data.ListItemsContract;
import app.data.ListsContract;
import app.data.UnitTypesContract;
import app.db.ShoppingDb;
import app.sync.ContentOperation;
import app.sync.ContentQueries;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's answer into the operations RemoteSyncClient.syncAll applies.
 * <p>
 * Each answer is an array of lists in the form SyncService.buildListsJson uploads:
 * {"title", "products": [{"title", "quantity", "bought", "unittype", "price", "coupon",
 * "categoryindex", "created", "modified", optional "boughtdate", "modifiedby", "note",
 * "categorytitle", "categorycolor", "unittypetitle"}]}. Lists and products with an empty title
 * are skipped.
 * <p>
 * Lists are matched by title, items by title within their list (ignoring case). A missing item is
 * inserted; an existing one is overwritten only when the answer's "modified" is later than its
 * own. Lists, categories and unit types that do not exist yet are created at once, because the
 * items need their ids. Category and unit type are matched by title, since the ids sent
 * ("categoryid", "unittypeid") are those of the sending device; "pictureuri" points into the
 * sending device's storage and is not taken over.
 */
public final class ResponseCallback {

    public ArrayList<ContentOperation> parseOperations(ArrayList<JSONArray> responses, ContentResolver resolver) throws JSONException {
        ArrayList<ContentOperation> operations = new ArrayList<>();
        for (JSONArray lists : responses) {
            for (int i = 0; i < lists.length(); i++) {
                JSONObject list = lists.getJSONObject(i);
                String title = list.getString("title");
                // an empty title cannot be looked up by title
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                Uri listTitleUri = ListsContract.CONTENT_URI.buildUpon().appendPath("title").appendPath(title).build();
                long listId = ContentQueries.queryId(listTitleUri, SyncQueries.IdQuery.PROJECTION, resolver);

                if (listId == 0) {
                    ContentValues listValues = new ContentValues();
                    listValues.put("SLTITLE", title);
                    listId = ContentUris.parseId(resolver.insert(ListsContract.CONTENT_URI, listValues));
                }

                JSONArray products = list.optJSONArray("products");
                if (products == null) {
                    continue;
                }
                for (int j = 0; j < products.length(); j++) {
                    JSONObject prod = products.getJSONObject(j);
                    String itemTitle = prod.getString("title");
                    if (TextUtils.isEmpty(itemTitle)) {
                        continue;
                    }

                    long itemId = 0;
                    long localModified = 0;
                    Cursor c = resolver.query(ListItemsContract.buildListTitleUri(listId, itemTitle), SyncQueries.ItemQuery.PROJECTION, null, null, null);
                    try {
                        if (c.moveToFirst()) {
                            itemId = c.getLong(SyncQueries.ItemQuery._ID);
                            localModified = c.getLong(SyncQueries.ItemQuery.SLIMODIFIED);
                        }
                    } finally {
                        c.close();
                    }

                    ContentOperation op;
                    if (itemId == 0) {
                        // lists/#/listitems: the provider takes the list id from the path
                        op = new ContentOperation(1, ListsContract.buildListItemsUri(listId));
                    } else if (prod.optLong("modified", 0) > localModified) {
                        op = new ContentOperation(2, ContentUris.withAppendedId(ListItemsContract.CONTENT_URI, itemId));
                    } else {
                        continue;
                    }
                    putItemValues(op.values, prod, resolver);
                    operations.add(op);
                }
            }
        }
        return operations;
    }

    /**
     * The reverse of the product object built by SyncService.buildListsJson.
     */
    private static void putItemValues(ContentValues values, JSONObject prod, ContentResolver resolver) throws JSONException {
        values.put("SLITITLE", prod.getString("title"));
        values.put("SLIQUANTITY", prod.optString("quantity", "1"));
        values.put("SLIBOUGHT", prod.optBoolean("bought", false));
        values.put("SLIUNITTYPE", prod.optInt("unittype", 0));
        values.put("SLIPRICE", prod.optString("price", "0"));
        values.put("SLICOUPON", prod.optBoolean("coupon", false));
        values.put("SLICATEGORY_INDEX", prod.optInt("categoryindex", 0));
        if (prod.has("created")) {
            values.put("SLICREATED", prod.getLong("created"));
        }
        if (prod.has("modified")) {
            values.put("SLIMODIFIED", prod.getLong("modified"));
        }
        if (prod.has("boughtdate")) {
            values.put("SLIBOUGHTDATE", prod.getLong("boughtdate"));
        } else {
            values.putNull("SLIBOUGHTDATE");
        }
        // Without it the provider records the change as made on this device.
        if (prod.has("modifiedby")) {
            values.put("SLILASTMODIFIEDBY", prod.getString("modifiedby"));
        }
        if (prod.has("note")) {
            values.put("SLINOTE", prod.getString("note"));
        } else {
            values.putNull("SLINOTE");
        }

        if (prod.has("categorytitle")) {
            String categoryTitle = prod.getString("categorytitle");
            long categoryId = ShoppingDb.findIdForUri(resolver, categoryTitle);
            if (categoryId == 0) {
                ContentValues categoryValues = new ContentValues();
                categoryValues.put("CTITLE", categoryTitle);
                if (prod.has("categorycolor")) {
                    categoryValues.put("CCOLOR", prod.getInt("categorycolor"));
                }
                categoryValues.put("CNONCATEGORY", Boolean.FALSE);
                // placed after the existing categories
                categoryValues.put("CORDER", count(CategoriesContract.CONTENT_URI, resolver));
                categoryId = ContentUris.parseId(resolver.insert(CategoriesContract.CONTENT_URI, categoryValues));
            }
            values.put("SLICATEGORY_ID", categoryId);
        } else {
            values.putNull("SLICATEGORY_ID");
        }

        if (prod.has("unittypetitle")) {
            String unitTypeTitle = prod.getString("unittypetitle");
            long unitTypeId = ShoppingDb.getRowIdOrDefault(resolver, unitTypeTitle);
            if (unitTypeId <= 0) {
                ContentValues unitTypeValues = new ContentValues();
                unitTypeValues.put("UTTITLE", unitTypeTitle);
                unitTypeValues.put("UTORDER", count(UnitTypesContract.CONTENT_URI, resolver));
                unitTypeId = ContentUris.parseId(resolver.insert(UnitTypesContract.CONTENT_URI, unitTypeValues));
            }
            values.put("SLIUNITTYPE_ID", unitTypeId);
        } else {
            values.putNull("SLIUNITTYPE_ID");
        }
    }

    private static int count(Uri uri, ContentResolver resolver) {
        Cursor c = resolver.query(uri, SyncQueries.IdQuery.PROJECTION, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
