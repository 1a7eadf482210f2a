package com.ixtavel.android.shoppinglist;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.ListsContract;
import com.ixtavel.android.shoppinglist.sync.SyncService;

/** Puts lists and items into the app's provider and waits for the screens, as the tests need. */
public final class TestData {

    private TestData() {
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    public static long addList(String title) {
        final ContentValues values = new ContentValues();
        values.put("SLTITLE", title);
        return ContentUris.parseId(resolver().insert(ListsContract.CONTENT_URI, values));
    }

    public static long addItem(long listId, String title, boolean bought) {
        final ContentValues values = new ContentValues();
        values.put("SLITITLE", title);
        values.put("SLIBOUGHT", bought);
        return ContentUris.parseId(resolver().insert(ListsContract.buildListItemsUri(listId), values));
    }

    /** The values of one column of every row the URI answers, in the provider's order. */
    public static List<String> column(Uri uri, String column, String sortOrder) {
        final List<String> values = new ArrayList<>();
        try (Cursor cursor = resolver().query(uri, new String[]{column}, null, null, sortOrder)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /** Runs the main looper, letting loaders' background work finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** The first view of the given class in the tree under the view, depth first. */
    public static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Points the app's two sync URLs (settings) at the local sync server on the port; returns the GET URL. */
    public static String pointSyncAt(int port) {
        final String base = "http://127.0.0.1:" + port + "/S/";
        RuntimeEnvironment.getApplication().getSharedPreferences("FFShoppingListSettings", 0).edit()
                .putString("sync_get_url", base + "GetSLColV1").putString("sync_send_url", base + "SendSLColV1").commit();
        return base + "GetSLColV1";
    }

    /** Installs the barcode scanner app: an activity answering its SCAN intent, as on a device that has it. */
    public static void installScanner() throws PackageManager.NameNotFoundException {
        final ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        final IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        final ShadowPackageManager packages = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(scanner);
        packages.addIntentFilterForActivity(scanner, filter);
    }

    /** Runs the sync the app last asked SyncService for, as the service's worker thread would. */
    public static void runStartedSync() {
        final Intent sent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (sent == null || !SyncService.class.getName().equals(sent.getComponent().getClassName())) {
            throw new AssertionError("no sync was started: " + sent);
        }
        Robolectric.buildService(SyncService.class, sent).create().get().onHandleIntent(sent);
    }
}
