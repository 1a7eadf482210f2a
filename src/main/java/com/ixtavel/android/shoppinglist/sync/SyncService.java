/*
 * Runs a shopping-list synchronization in the background for each intent that carries a
 * ResultReceiver, and reports progress to that receiver. onHandleIntent first reschedules or
 * cancels a repeating alarm based on the stored settings. Then, if shouldSync allows it, it calls
 * the remote client, serializes local lists, items and members through buildListsJson and
 * buildMembersJson, uploads them and records the sync time. Afterwards it may show a notification,
 * and it calls notifyListChanges so observers of each list's items reload. The HTTP client and
 * remote client are built once in onCreate and shared by every intent the instance handles.
 */
package com.ixtavel.android.shoppinglist.sync;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.ixtavel.android.shoppinglist.R;

import app.data.ListItemsContract;
import app.data.ListsContract;
import app.data.MembersContract;

import app.sync.DeviceIdHelper;
import app.sync.RemoteSyncClient;
import app.sync.SyncNotifier;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so sync requests
 * queued to this service never run concurrently.
 */
public class SyncService extends IntentService {
	
	/**
	 * Both alarm fields are reassigned on each intent that carries a receiver; the pending intent
	 * is what the repeating alarm fires and what cancel later matches.
	 */
	public AlarmManager alarmManager;
	public PendingIntent syncPendingIntent;
	
	/**
	 * These three stay null until onCreate has run, and the same instances serve every later
	 * intent.
	 */
	public RemoteSyncClient syncClient;
	public OkHttpClient httpClient;
	public ContentResolver contentResolver;
	
	public SyncService() {
		// IntentService uses this name for the worker thread it creates.
		super("FF SyncService");
	}
	
	/**
	 * Runs once per service instance before any intent is handled; connect, write and read
	 * timeouts are all 30 seconds, so a stalled request ends instead of waiting indefinitely.
	 */
	@Override
	public final void onCreate() {
		super.onCreate();

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		TimeUnit unit = TimeUnit.SECONDS;
		builder.connectTimeout(30, unit);
		builder.writeTimeout(30, unit);
		builder.readTimeout(30, unit);
		httpClient = builder.build();
		contentResolver = this.getContentResolver();
		syncClient = new RemoteSyncClient(httpClient, contentResolver);
	}

	/**
	 * Sends status 1 before syncing, status 2 with the exception text if the sync block throws,
	 * and status 3 after the sync block whether it failed or not. An intent without the receiver
	 * extra is ignored entirely, including the alarm setup.
	 */
	@Override
	public final void onHandleIntent(Intent intent) {

		// The intent has to carry a STATUS_RECEIVER, otherwise nothing is done.
		ResultReceiver receiver = intent.getParcelableExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER");
		
		if (null != receiver) {
			// Below code prepares background timed recurring execution every N minutes if appropriate.
			final SharedPreferences prefs = getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);		
			boolean backgroundSynchronization = prefs.getBoolean("checkbox_preference_auto_synchronization", false);

			// Fallback when the stored interval does not parse; a missing preference yields the
			// default string "30", which parses to the same value.
			int autoSyncMin = 30;
			
			try {			
				autoSyncMin = Integer.valueOf(prefs.getString("list_preference_auto_synchronization_interval", "30"));
			}
			catch (NumberFormatException e) {
				// Do nothing we already set it to 30 minutes
			}
			
			alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

			// The explicit component makes the alarm start this same service; forwarding the
			// receiver means each alarm-triggered run also reschedules the alarm and reports
			// status.
			Intent backgroundIntent = new Intent("android.intent.action.SYNC", null, this, SyncService.class);
			
			// Pass the receiver on so the scheduled run can report its status as well
			backgroundIntent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.STATUS_RECEIVER", receiver);
			
			// Checking if notifications are enabled, and if not, tell the SyncService
			if (!prefs.getBoolean("checkbox_preference_show_notification_for_synchronization", true)) {
				backgroundIntent.putExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS", true);
			}
			
			// Request code 0 with the same action and component each time gives the same
			// PendingIntent identity, so cancel below removes an alarm set by an earlier run; from
			// Android 12 (API S) a mutability flag is required, hence FLAG_IMMUTABLE there.
			syncPendingIntent = PendingIntent.getService(this, 0, backgroundIntent,
				Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT : (PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));

			if(backgroundSynchronization) {
				
				Date nexttimeDate = new Date();
				// Example: with an interval of 30, the first alarm fires 1000*60*30 = 1,800,000 ms
				// from now and then every 1,800,000 ms; RTC uses wall-clock time and does not wake
				// a sleeping device.
				nexttimeDate.setTime(System.currentTimeMillis() + 1000 * 60 * autoSyncMin);
				alarmManager.setRepeating(AlarmManager.RTC, nexttimeDate.getTime(), 1000 * 60 * autoSyncMin, syncPendingIntent);
			}
			else {
				// With auto synchronization off, any previously scheduled alarm matching this
				// intent is removed.
				alarmManager.cancel(syncPendingIntent);
			}

			// Send start status
			receiver.send(1, Bundle.EMPTY);
			// Actual synchronization ================================

				final SharedPreferences timePrefs = getSharedPreferences("ixtavel_shoppinglist_sync", Context.MODE_PRIVATE);
				// unixTime is taken before any network call, so last_remote_sync records when this
				// sync began, and the debug log measures the whole block.
				try {
					// Calculate the Unix timestamp
					long unixTime = System.currentTimeMillis();
 
					// When shouldSync returns false nothing is fetched, uploaded or stored, but
					// the notification and list-change steps below still run.
					if (shouldSync(intent, this)) {
					
						String duid = DeviceIdHelper.getDeviceId(this);
	
						ResponseCallback tokenResponseCallback = new ResponseCallback();
						// The device id is URL-encoded before being appended as the duid query
						// parameter; the sync_get_url setting can override the base address.
						String[] tokenUrls = { prefs.getString("sync_get_url", "https://sync.example/S/GetSLColV1") + "?duid=" + Uri.encode(duid) };
						syncClient.syncAll(tokenUrls, tokenResponseCallback);
	
						// The local snapshot is read only after syncAll has returned.
						JSONArray locallist = buildListsJson(contentResolver);
						JSONArray localmember = buildMembersJson(contentResolver, duid);
	
						// Upload shape: synctime in milliseconds, this device's id, the lists
						// array, and the members array, whose first entry is also this device's
						// id.
						JSONObject upload = new JSONObject();
						upload.put("synctime", System.currentTimeMillis());
						upload.put("myduid", DeviceIdHelper.getDeviceId(this));
						upload.put("lists", locallist);
						upload.put("members", localmember);
	
						syncClient.uploadList(prefs.getString("sync_send_url", "https://www.sync.example/S/SendSLColV1"), upload.toString());
	
						// Update timestamp and set sync data model version
						timePrefs.edit().putLong("last_remote_sync", unixTime).commit();
						timePrefs.edit().putInt("local_version", 5).commit();
					}
 
					Log.d("FF SyncService", "remote sync took "+(System.currentTimeMillis()-unixTime)+"ms");
				
 
					// Skipped when the intent carries DONT_SHOW_NOTIFICATIONS, which the scheduled
					// intent gets when the user turned sync notifications off; notifications 1 and
					// 2 are cleared before the new one is shown.
					if (!intent.hasExtra("com.ixtavel.android.shoppinglist.sync.extra.DONT_SHOW_NOTIFICATIONS")) {
						NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
						manager.cancel(1);
						manager.cancel(2);
						getContentResolver();
						SyncNotifier.showSyncNotification(this);
					}
					
					notifyListChanges(); // Notify observers of every list that data has changed
				}
				catch (Exception e) {
					// Any exception from fetching, JSON building, uploading or notifying lands
					// here, which also skips notifyListChanges; the receiver gets status 2 with
					// the exception text under EXTRA_TEXT.
					Log.e("FF SyncService", "Synchronization problem", e);
					Bundle errorBundle = new Bundle();
 
					errorBundle.putString(Intent.EXTRA_TEXT, e.toString());
					receiver.send(2, errorBundle);
				}

			Log.d("FF SyncService", "Synchronization finished.");
			receiver.send(3, Bundle.EMPTY);
			
		}		
		
	}	
		
	
	/**
	* buildListsJson - Build JSON for server communication containing all lists with their list items.
	* Items are grouped by list title; every list from the second query is appended with an empty product array.
	* Return JSONArray. 
	*/
	public static JSONArray buildListsJson(ContentResolver cr) throws JSONException {
		
		JSONArray lists = new JSONArray();

		// Read local lists and items and add to JSON data
		String orderItems = "SLTITLE";
		// Ordering by SLTITLE keeps each list's items together; the loop opens a new list object
		// whenever the title changes, compared ignoring case. Example: consecutive rows titled
		// Food, food, Tools produce two list objects, Food with two products and Tools with one.
		Cursor cursor = cr.query(ListItemsContract.CONTENT_URI, null, null, null, orderItems);
		try {			
			int cursorSLIBOUGHTcolumnIndex = cursor.getColumnIndexOrThrow("SLIBOUGHT");
			int cursorListForeignKeyColumnIndex = cursor.getColumnIndexOrThrow("SLICATEGORY_ID");
			int cursorSortCategoryIndexColumnIndex = cursor.getColumnIndexOrThrow("SLICATEGORY_INDEX");
			int cursorSLTITLEcolumnIndex = cursor.getColumnIndexOrThrow("SLTITLE");
			int cursorSLIQUANTITYcolumnIndex = cursor.getColumnIndexOrThrow("SLIQUANTITY");
			int cursorSLITITLEcolumnIndex = cursor.getColumnIndexOrThrow("SLITITLE");
			int cursorSLIPICTUREURIcolumnIndex = cursor.getColumnIndexOrThrow("SLIPICTUREURI");
			int cursorSLIUNITTYPEcolumnIndex = cursor.getColumnIndexOrThrow("SLIUNITTYPE");
			int cursorSLIPRICEcolumnIndex = cursor.getColumnIndexOrThrow("SLIPRICE");
			int cursorSLICOUPONcolumnIndex = cursor.getColumnIndexOrThrow("SLICOUPON");
			int cursorSLICREATEDcolumnIndex = cursor.getColumnIndexOrThrow("SLICREATED");
			int cursorSLIMODIFIEDcolumnIndex = cursor.getColumnIndexOrThrow("SLIMODIFIED");
			int cursorSLIBOUGHTDATEcolumnIndex = cursor.getColumnIndexOrThrow("SLIBOUGHTDATE");
			int cursorSlilastmodifiedbyColumnIndex = cursor.getColumnIndexOrThrow("SLILASTMODIFIEDBY");
			int cursorUnittypeidColumnIndex = cursor.getColumnIndexOrThrow("SLIUNITTYPE_ID");
			int cursorSlinoteColumnIndex = cursor.getColumnIndexOrThrow("SLINOTE");
			int cursorCategorytitleColumnIndex = cursor.getColumnIndexOrThrow("CTITLE");
			int cursorCategorycolorColumnIndex = cursor.getColumnIndexOrThrow("CCOLOR");
			int cursorCnoncategoryColumnIndex = cursor.getColumnIndexOrThrow("CNONCATEGORY");
			int cursorUttitleColumnIndex = cursor.getColumnIndexOrThrow("UTTITLE");
			int cursorUtdefaultColumnIndex = cursor.getColumnIndexOrThrow("UTDEFAULT");
			String title = "";
			// productsArray is the same object already placed in the current list, so products
			// added to it later still appear in the lists result.
			JSONArray productsArray = null;
			
			while (cursor.moveToNext()) { // Loop through cursor recordset
 				JSONObject prod = new JSONObject();

 				// A failure on one row is logged and that product is dropped while the loop
 				// continues; if it happens after a new list header was added, that list keeps only
 				// the products added before the failure.
 				try {
	 				if(title == "" || !title.equalsIgnoreCase(cursor.getString(cursorSLTITLEcolumnIndex))) {
						title = cursor.getString(cursorSLTITLEcolumnIndex);
	 					productsArray = new JSONArray();
	 					JSONObject list = new JSONObject();
	 					list.put("title", title);
	 					list.put("products", productsArray);
	 					lists.put(list);
	 				}
	 				
	 				prod.put("pictureuri", cursor.getString(cursorSLIPICTUREURIcolumnIndex));
	 				prod.put("categoryid", cursor.getInt(cursorListForeignKeyColumnIndex));
	 				prod.put("title", cursor.getString(cursorSLITITLEcolumnIndex));
	 				// Null quantity and price are sent as the strings "1" and "0", whereas a null
	 				// boughtdate, modifiedby, unittypeid or note is omitted from the product.
	 				if(!cursor.isNull(cursorSLIQUANTITYcolumnIndex)) {
	 					prod.put("quantity", cursor.getString(cursorSLIQUANTITYcolumnIndex));
	 				} else {
	 					prod.put("quantity", "1"); // Default quantity
	 				}
					prod.put("bought", cursor.getInt(cursorSLIBOUGHTcolumnIndex) == 1);
					prod.put("unittype", cursor.getInt(cursorSLIUNITTYPEcolumnIndex));
					if(!cursor.isNull(cursorSLIPRICEcolumnIndex)) {
	 					prod.put("price", cursor.getString(cursorSLIPRICEcolumnIndex));
	 				} else {
	 					prod.put("price", "0"); // Default price
	 				}			
					prod.put("coupon", cursor.getInt(cursorSLICOUPONcolumnIndex) == 1);
					prod.put("categoryindex", cursor.getInt(cursorSortCategoryIndexColumnIndex));
					prod.put("created", cursor.getLong(cursorSLICREATEDcolumnIndex));
					prod.put("modified", cursor.getLong(cursorSLIMODIFIEDcolumnIndex));
					if(!cursor.isNull(cursorSLIBOUGHTDATEcolumnIndex)) {
						prod.put("boughtdate", cursor.getLong(cursorSLIBOUGHTDATEcolumnIndex));
					}
					if(!cursor.isNull(cursorSlilastmodifiedbyColumnIndex)) {
						prod.put("modifiedby", cursor.getString(cursorSlilastmodifiedbyColumnIndex));
					}
					if(!cursor.isNull(cursorUnittypeidColumnIndex)) {
						prod.put("unittypeid", cursor.getString(cursorUnittypeidColumnIndex));
					}
					if(!cursor.isNull(cursorSlinoteColumnIndex)) {
						prod.put("note", cursor.getString(cursorSlinoteColumnIndex));
					}
					// Category title and color are sent only when CNONCATEGORY is present and not
					// 1; a null flag or a value of 1 omits both.
					if(!cursor.isNull(cursorCnoncategoryColumnIndex) && cursor.getInt(cursorCnoncategoryColumnIndex) != 1) { // is not null and is not non-category
						if(!cursor.isNull(cursorCategorytitleColumnIndex)) {
							prod.put("categorytitle", cursor.getString(cursorCategorytitleColumnIndex));
						}
						if(!cursor.isNull(cursorCategorycolorColumnIndex)) {
							prod.put("categorycolor", cursor.getInt(cursorCategorycolorColumnIndex));
						}
					}
					// Likewise, the unit type title is sent only for a non-null UTDEFAULT other
					// than 1.
					if(!cursor.isNull(cursorUtdefaultColumnIndex) && cursor.getInt(cursorUtdefaultColumnIndex) != 1) {
						if(!cursor.isNull(cursorUttitleColumnIndex)) {
							prod.put("unittypetitle", cursor.getString(cursorUttitleColumnIndex));
						}
					}
				
					productsArray.put(prod);

 				} catch (Exception e1) { // Error in fetching local data into JSON
					Log.d("FF SyncService", "Error in fetching local LIST/LISTITEM data into JSON!");
            	}
            	
	        }
			
			// Make sure to close the cursor
		} finally {
			// Also runs when a required column is missing and getColumnIndexOrThrow throws
			// IllegalArgumentException, which then propagates to the caller.
			cursor.close();
		}

		// Read local list names and add them with an empty product array.
		cursor = cr.query(ListsContract.EMPTY_URI, new String[] { "SLTITLE" }, null, null, "SLTITLE");
		try {			
			int cursorColumnIndex = cursor.getColumnIndexOrThrow("SLTITLE");
			while (cursor.moveToNext()) { // Loop through cursor recordset
 				JSONArray productsArray = new JSONArray();
 				JSONObject list = new JSONObject();
 				list.put("title", cursor.getString(cursorColumnIndex));
 				list.put("products", productsArray);
				lists.put(list);
		    }			
		} finally {
			cursor.close(); // Make sure to close the cursor
		}
		
		return lists;
	}
	
	/**
	* buildMembersJson - Build JSON for server communication containing the given device identifier
	* followed by the unique identifiers of all locally known members.
	* Return JSONArray. 
	*/	
	public static JSONArray buildMembersJson(ContentResolver cr, String duid) {
		
		JSONArray members = new JSONArray();
		// The caller's device id is always the first element, even with no member rows. Example:
		// device id X with stored members M1 and M2 yields [X, M1, M2], the members in
		// MUNIQUEIDENT order.
		members.put(duid);

		// Read local member list and add to JSON data
		String orderItems = "MUNIQUEIDENT";
		Cursor cursor = cr.query(MembersContract.CONTENT_URI, new String[] { "MUNIQUEIDENT" }, null, null, orderItems);
		try {			
			int cursorColumnIndex = cursor.getColumnIndexOrThrow("MUNIQUEIDENT");
			while (cursor.moveToNext()) { // Loop through cursor recordset
 				// A failing row is logged and skipped; the remaining members are still added.
 				try {
					members.put(cursor.getString(cursorColumnIndex));
 				} catch (Exception e1) { // Error in fetching local data into JSON
					Log.d("FF SyncService", "Error in fetching local MEMBER data into JSON!");
            	}
	        }
			
			// Make sure to close the cursor
		} finally {
			cursor.close();
		}
		
		return members;
	}
	
	/**
	 * Returns false only when the wifi-only setting is on and no connected Wi-Fi network is found,
	 * which includes the case where the ConnectivityManager is unavailable; in every other case,
	 * forced or not, it returns true.
	 */
	public static boolean shouldSync(Intent intent, Context context) {
		
		final SharedPreferences prefs = context.getSharedPreferences("FFShoppingListSettings", Context.MODE_PRIVATE);	
		final SharedPreferences timePrefs = context.getSharedPreferences("ixtavel_shoppinglist_sync", Context.MODE_PRIVATE);
		
		// First checking if synchronization is restricted to a connected Wifi network.
		boolean wifiOnlySynchronization = prefs.getBoolean(context.getString(R.string.sync_only_wifi_key), false);
		timePrefs.getInt("local_version", 0);
		
		if(wifiOnlySynchronization) {

			ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isWifi = false;
			if(connManager != null) {
				NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(wifi != null && wifi.getState().equals(NetworkInfo.State.CONNECTED))
					isWifi = true;
			}
			
			if(!isWifi)
				return false;
		}
		
		// Second, checking if current execution was manually forced by user.
		boolean forceRefresh = intent.getBooleanExtra("com.ixtavel.android.shoppinglist.sync.extra.FORCE_REFRESH", false);
		if(forceRefresh)
			return true;
		
		return true;
	}
	
	/**
	 * Reads only the _id of every list and calls notifyChange on each list's items URI, so
	 * observers registered on those URIs reload. When there are no lists, moveToFirst returns
	 * false and no notification is sent.
	 */
	public final void notifyListChanges() {
		// Notify observers of every list's items that the data changed
		String[] orderItems = new String[] { "_id" };		
		Cursor cursor = this.getContentResolver().query(ListsContract.CONTENT_URI, orderItems, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					// The column index is looked up again for every row; the id is passed to
					// ListsContract.buildListItemsUri to form the items URI for that list.
					Uri selectedList = ListsContract.buildListItemsUri(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					this.getContentResolver().notifyChange(selectedList, null);
				} while(cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
			
	}	
	
}
