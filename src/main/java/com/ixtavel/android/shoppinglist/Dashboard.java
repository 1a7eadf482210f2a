/*
 * Home screen that shows a title, an ad banner and a set of buttons, each of which starts another
 * screen of the app or opens a dialog on top of this one. onCreate wires the title-bar home and
 * info buttons once, while onResume attaches the listeners of the feature buttons each time the
 * screen returns. Three dialogs form a chain: the first tip leads to the category-reorder tip,
 * which leads back to it or forward to the about panel. The ad view is paused, resumed and
 * destroyed along with the activity, and a Flurry analytics session runs from onStart to onStop.
 */
package com.ixtavel.android.shoppinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.LicenseChecker;
import com.google.android.gms.ads.AdView;

public class Dashboard extends Activity {

	Context context;
	
	/**
	 * Ad banner from the dashboard layout; the lifecycle methods null-check it before pausing,
	 * resuming or destroying it.
	 */
	private AdView adView;
	private View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The purchase dialog is a fragment shown through getFragmentManager, which exists
			// only from Honeycomb on, so on older devices a tap on the buy button does nothing.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    	new GetProAppFragment().show(getFragmentManager(), "ppa");
			}
		}
	};
	
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the same screen as the Lists button, reached here from the title bar.
			startActivity(new Intent(getApplicationContext(), ShoppingListsActivity.class));
		}
	};
	
	private View.OnClickListener aboutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showAboutDialog();
		}
	};
	
	/**
	 * First page of the tips chain, where Next opens showCategoryReorderTip; each page builds a
	 * fresh dialog from its own layout instead of reusing one.
	 */
	final void showTipDialog() {
		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View textEntryView = factory.inflate(R.layout.tiptype1, (ViewGroup) findViewById(R.id.layout_root));
		AlertDialog tipAlert = new AlertDialog.Builder(this)
		.setView(textEntryView)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getResources().getString(R.string.title_view_tip))
		.setNeutralButton(R.string.titlebar_close, new DialogInterface.OnClickListener() {
			// Close has an empty handler because AlertDialog dismisses itself after any of its
			// buttons is pressed.
			public void onClick(DialogInterface dialog, int whichButton) {	
				
			}
		})
		.setNegativeButton(R.string.menu_next, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				showCategoryReorderTip();
			}
		})
		.create();				
		tipAlert.show();
	}
	
	/**
	 * Middle page of the chain: Previous returns to showTipDialog and Next goes on to
	 * showAboutDialog. Next sits in the negative slot and Previous in the positive slot, so their
	 * on-screen order follows the platform's button layout.
	 */
	final void showCategoryReorderTip() {
		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View textEntryView = factory.inflate(R.layout.tiptype1_category_reorder, (ViewGroup) findViewById(R.id.layout_root));
		AlertDialog tipAlert = new AlertDialog.Builder(this)
		.setView(textEntryView)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getResources().getString(R.string.title_view_tip))
		.setNeutralButton(R.string.titlebar_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				
			}
		})
		.setPositiveButton(R.string.menu_previous, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				showTipDialog();
			}
		})		
		.setNegativeButton(R.string.menu_next, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				showAboutDialog();
			}
		})
		.create();				
		tipAlert.show();
	}

	/**
	 * Shows the about screen's layout inside a dialog, hides the parts meant for the full screen,
	 * and picks the licence text and buy button to match the free or paid version.
	 */
	final void showAboutDialog() {
		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View textEntryView = factory.inflate(R.layout.activity_about, (ViewGroup) findViewById(R.id.layout_root));
		View v = textEntryView.findViewById(R.id.title_container);
		// Each view is null-checked because findViewById returns null for an id that the inflated
		// layout does not contain.
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		v = textEntryView.findViewById(R.id.about_app_logo);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		v = textEntryView.findViewById(R.id.section_icon);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		Button pb = (Button)textEntryView.findViewById(R.id.about_app_free_button);
		pb.setOnClickListener(buyClickListener);
		// Free version: the buy button shows and the "bought" text is hidden. Paid version: the
		// buy button and the "free" text are hidden. The line after the branch hides whichever
		// text was chosen.
		boolean isFree = LicenseChecker.isFreeVersion(getApplicationContext(), this);
		TextView ti;
		if (isFree) {
			ti = (TextView)textEntryView.findViewById(R.id.about_app_bought);
			pb.setVisibility(View.VISIBLE);
		} else {
			ti = (TextView)textEntryView.findViewById(R.id.about_app_free);
			pb.setVisibility(View.GONE);
		}
		ti.setVisibility(View.GONE);
		// This last page has no Next button; Previous goes back to the category-reorder tip.
		AlertDialog tipAlert = new AlertDialog.Builder(this)
		.setView(textEntryView)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(getResources().getString(R.string.title_view_tip))
		.setNeutralButton(R.string.titlebar_close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				
			}
		})
		.setPositiveButton(R.string.menu_previous, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
				showCategoryReorderTip();
			}
		})
		.create();				
		tipAlert.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.dashboard);

		((TextView)findViewById(R.id.title_text)).setText(getTitle());
		
		adView = (AdView)findViewById(R.id.adView);
		ActivityLauncher.setupAds(adView, getApplicationContext(), this);
		
		ImageButton homeButton = (ImageButton)findViewById(R.id.title_button_home);
		homeButton.setOnClickListener(homeClickListener);
		ImageButton infoButton = (ImageButton)findViewById(R.id.title_button_about);
		infoButton.setOnClickListener(aboutClickListener);
	}
	
	@Override
	public void onDestroy() {
		// The ad view is destroyed before super.onDestroy and paused before super.onPause, but
		// resumed only after super.onResume, so it runs only while the activity is active.
		if (adView != null) adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		if (adView != null) adView.pause();
		super.onPause();
	}
	
	/**
	 * Implementation of OnClickListener for each of the buttons on the
	 * Home screen. Each of the different buttons leads to a different
	 * feature of the application.
	 */
	@Override
	protected void onResume() {
		// The feature buttons get their listeners on every resume instead of once in onCreate;
		// each call replaces the button's previous listener, so repeated resumes do not stack
		// them.
		super.onResume();
		if (adView != null) adView.resume();
		
		((Button)findViewById(R.id.preferences)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Dashboard.this, EditPreferences.class));
			}
		});
		((Button)findViewById(R.id.lists)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Dashboard.this, ShoppingListsActivity.class));
			}
		});
		((Button)findViewById(R.id.categories)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Dashboard.this, CategoryListActivity.class));
			}
		});
		((Button)findViewById(R.id.sync)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Dashboard.this, SyncPrefsActivity2.class));
			}
		});
		((Button)findViewById(R.id.unitTypes)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unit types, barcodes and products each have a Honeycomb-and-later screen (the
				// V11 classes) and an older one, chosen by SDK level when the button is tapped.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					startActivity(new Intent(Dashboard.this, UnitTypeListActivityV11.class));
				} else {
					startActivity(new Intent(Dashboard.this, UnitTypeListActivity.class));
			}
			}
		});
		((Button)findViewById(R.id.myBarcodes)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					startActivity(new Intent(Dashboard.this, MyBarcodeListActivityV11.class));
				} else {
					startActivity(new Intent(Dashboard.this, MyBarcodeListActivity.class));
				}
			}
		});
		((Button)findViewById(R.id.tipsNtricks)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTipDialog();
			}
		});
		((Button)findViewById(R.id.products)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					Intent intent = new Intent(Dashboard.this, ProdListActivityV11.class);
					// The products screen is told which content URI to list through the intent's
					// data.
					intent.setData(com.ixtavel.android.shoppinglist.provider.ProdUris.CONTENT_URI);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Dashboard.this, ProductListActivity.class);
					intent.setData(com.ixtavel.android.shoppinglist.provider.ProdUris.CONTENT_URI);
					startActivity(intent);
				}
			}
		});
		((Button)findViewById(R.id.backupNRestore)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Dashboard.this, BackupRestoreActivity.class));
			}
		});
		
	}
	
	@Override
	protected void onStart() {
	   super.onStart();
	   // The Flurry session opened here is closed in onStop, so it spans the time the activity is
	   // visible.
	   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}

	
}
