/*
 * Static helpers for an activity's screen setup (ads, keep-screen-on flag, theme colours, dp
 * conversion), for moving between screens, and for seeding the suggestion table of a
 * SQLiteDatabase. The class holds no instance state. The seeding path fills one ContentValues with
 * a full default row, then lets a helper replace only the title for each further row, so the order
 * of those puts matters.
 */
package app.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.AboutActivity;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import base.BaseActivity;

import java.util.Currency;
import java.util.Locale;

/**
 * General utilities for use in the app.
 */
public final class AppUtils {

	private static final Uri ADS_URL = Uri
			.parse("https://www.googleapis.com/shopping/search/v1/public/products?key=YOUR_API_KEY&alt=json");

	/**
	 * Show ads only if there is no licence installed.
	 */
	public static void showAdIfLicensed(final AdView ads, Context ctx,
			Context context) {

		// With no view there is nothing to show or hide, so no package check or ad request runs.
		if (ads == null) {
			return;
		}

		// The package manager comes from ctx while the package name comes from context; the two
		// arguments need not be the same object.
		final PackageManager pm = ctx.getPackageManager();
		String licenseKey = "com.ixtavel.android.shoppinglist.licence";
		// checkSignatures gives SIGNATURE_MATCH only when both packages are installed and signed
		// with the same certificates. An absent licence package gives a different result, so the
		// ad path is taken.
		int check = pm.checkSignatures(context.getPackageName(), licenseKey);

		if (check == PackageManager.SIGNATURE_MATCH) {
			// GONE also frees the view's space in the layout, not just its drawing.
			ads.setVisibility(View.GONE);
			return;
		}

		// Only the first call starts the ads initialization; later calls find it started or done.
		MobileAds.initialize(ctx);

		// A plain request with no extras or targeting set.
		AdRequest.Builder builder = new AdRequest.Builder();

		ads.loadAd(builder.build());
		// Made visible after the load is requested, so a view hidden by an earlier call shows
		// again here.
		ads.setVisibility(View.VISIBLE);
	}

	public static int dpToPx(int dp) {
	    // Uses the system display density, not the configuration of any particular activity.
	    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	    // The cast truncates toward zero: 3 dp at density 1.5 gives 4.5 and returns 4, and 1 dp at
	    // density 0.75 gives 0.
	    int px = (int) (dp * displayMetrics.density);       
	    return px;
	}
	
	public static String currencyOrDefault(String currency) {
		// Null and empty strings both fall through to the locale lookup.
		if (currency != null && currency.length() > 0) {
			return currency;
		}

		try {
			// Gives the ISO 4217 code of the default locale's country, for example EUR for a
			// German locale.
			return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
		} catch (IllegalArgumentException ignore) {
			// Currency.getInstance throws IllegalArgumentException when the locale has no
			// supported country, such as a language-only locale. The fallback is then a symbol
			// rather than a three-letter code.
			return "$";
		}
	}

	public static void openAbout(BaseActivity act) {
		// Starts the about screen from the given activity with no extra flags.
		Intent intent = new Intent(act, AboutActivity.class);
		act.startActivity(intent);
	}

	public static void openShoppingList(Context from) {
		final Intent intent = new Intent(from, ShoppingListActivity.class);
		// Bring an existing list screen to the front, closing the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		from.startActivity(intent);
	}

	/**
	 * Written into SLIMODIFIED and SLIUNITTYPE of every seeded suggestion row.
	 */
	public static final int defaultValue = 0;

	public static void insertSuggestion(SQLiteDatabase db, Context ctx,
			ContentValues cv, int titleId) {
		// Only the title is replaced. Every other column keeps what the caller already put into
		// cv, so cv must hold the full default row before the first call.
		cv.put("SLITITLE", ctx.getString(titleId));
		// SLITITLE is passed as the null-column hack. insert returns the new row id, or -1 on
		// error, and that result is dropped here.
		db.insert("listitemsuggestions", "SLITITLE", cv);
	}

	public static void applyWakeLockPreference(SharedPreferences prefs, Activity act) {

		// A missing preferences object behaves like the stored default of true, so the screen
		// stays on.
		if (prefs != null) {
			if (prefs.getBoolean("checkbox_preference_wake_lock", true)) {
				act.getWindow().addFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				act.getWindow().clearFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			act.getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Seeds 127 suggestion rows, one per defSugTitle string from 1 to 127. Each row has
	 * SLIMODIFIED and SLIUNITTYPE set to 0 and SLIQUANTITY set to 1.
	 */
	public static void insertDefaultSuggestions(SQLiteDatabase db, Context ctx) {
		final ContentValues cv = new ContentValues();

		cv.put("SLITITLE", ctx.getString(R.string.defSugTitle1));
		cv.put("SLIMODIFIED", defaultValue);
		cv.put("SLIQUANTITY", 1);
		cv.put("SLIUNITTYPE", defaultValue);

		// The first row is inserted directly, and the same cv then serves as the template for all
		// later rows.
		db.insert("listitemsuggestions", "SLITITLE", cv);

		// Each call overwrites SLITITLE in cv, so the remaining rows differ from the first only in
		// title.
		insertSuggestion(db, ctx, cv, R.string.defSugTitle2);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle3);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle4);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle5);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle6);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle7);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle8);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle9);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle10);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle11);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle12);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle13);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle14);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle15);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle16);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle17);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle18);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle19);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle20);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle21);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle22);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle23);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle24);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle25);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle26);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle27);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle28);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle29);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle30);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle31);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle32);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle33);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle34);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle35);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle36);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle37);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle38);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle39);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle40);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle41);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle42);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle43);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle44);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle45);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle46);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle47);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle48);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle49);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle50);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle51);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle52);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle53);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle54);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle55);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle56);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle57);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle58);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle59);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle60);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle61);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle62);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle63);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle64);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle65);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle66);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle67);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle68);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle69);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle70);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle71);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle72);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle73);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle74);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle75);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle76);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle77);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle78);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle79);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle80);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle81);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle82);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle83);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle84);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle85);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle86);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle87);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle88);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle89);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle90);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle91);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle92);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle93);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle94);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle95);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle96);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle97);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle98);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle99);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle100);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle101);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle102);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle103);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle104);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle105);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle106);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle107);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle108);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle109);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle110);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle111);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle112);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle113);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle114);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle115);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle116);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle117);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle118);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle119);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle120);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle121);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle122);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle123);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle124);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle125);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle126);
		insertSuggestion(db, ctx, cv, R.string.defSugTitle127);
	}

	/**
	 * The parameter defaultValue shadows the class field of the same name.
	 */
	public static int getThemeColor(int defaultValue, int id, Context ctx) {
		final int[] attrs = { id };
		// The single attribute is resolved against the current theme of ctx.
		final TypedArray ta = ctx.obtainStyledAttributes(attrs);
		// Index 0 is used because the array holds one attribute. defaultValue is returned when the
		// theme does not define it.
		final int color = ta.getColor(0, defaultValue);
		// Recycled only after the colour is read, since a TypedArray must not be used after
		// recycle.
		ta.recycle();
		return color;
	}
}
