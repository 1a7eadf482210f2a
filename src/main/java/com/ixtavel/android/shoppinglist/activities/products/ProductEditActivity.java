/*
 * Edits, views or inserts one item suggestion, with the mode chosen by the intent action in
 * onCreate, and writes the collected draft back through the content resolver in onPause. An insert
 * creates an empty row first and keeps its uri across recreation; leaving without saving deletes
 * that row again. The activity also opens the copy-to-list and photo-chooser dialogs, answers
 * their callbacks, and sends camera or gallery results to the ProductEditFragment. After a titled
 * draft is saved, the product's media rows are rewritten from the fragment's media store.
 */
package com.ixtavel.android.shoppinglist.activities.products;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ListItemSuggestionUris;
import com.ixtavel.android.shoppinglist.ItemMediaContract;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.CategoryUtil;
import com.ixtavel.android.shoppinglista.util.ProductEditRefreshListener;
import com.ixtavel.android.shoppinglista.util.pojo.MediaDataStore;
import com.ixtavel.android.shoppinglista.util.pojo.MediaItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ProductEditActivity  extends SherlockFragmentActivity  implements ProductListCallbacks, PhotoPickerCallbacks, ProductEditRefreshListener {

    /**
     * The row being edited, which in insert mode is the row created in onCreate; onPause updates
     * it and getTargetListIds parses its id.
     */
    public Uri itemUri;
    /**
     * Set to 0 for edit and view and to 1 for insert; only 1 enables the duplicate-title check and
     * the deletion of an abandoned new row.
     */
    public int editMode;
    
    /**
     * Set to false when onCreate meets an unknown action, which stops onPause from writing.
     */
    boolean shouldSave = true;
    
    public ProductEditDraft draft = new ProductEditDraft();

	public SharedPreferences settings;
    
	private Button affirmativeButton;
	private Button negativeButton;

	private AdView adView;
	
    private View.OnClickListener affirmativeListener = new AffirmativeClickListener(this);
    private View.OnClickListener negativeListener = new NegativeClickListener(this);

    /**
     * Looks up the product by title, deletes every media row under it, then reinserts each item in
     * the fragment's media store that is not marked deleted, with created and modified set to now.
     * If the title matches no product (id -1), nothing changes. If the fragment or its store is
     * missing or empty, the delete still runs and nothing is reinserted.
     */
    private void replaceMedia(String title) {
    	ArrayList<MediaItem> mediaToKeep = null;
    	
    	long productId = CategoryUtil.findProductIdByTitle(this, title);
    	    	
    	if (productId > -1) {
    		ProductEditFragment  fragment = (ProductEditFragment)getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
    		MediaDataStore mediaStore = null;
        	if (fragment != null) {
        		mediaStore = fragment.getMediaStore();
        	}

        	Uri deleteUri = ItemMediaContract.buildMediaUri(productId);
        	
        	getContentResolver().delete(deleteUri, null, null);
        	
        	if (mediaStore != null && mediaStore.getItems().size() != 0) {
        		mediaToKeep = mediaStore.getItems();
        		
        		for (MediaItem item: mediaToKeep) {
        			
        			if (!item.deleted) {
        				ContentValues values = new ContentValues();
        				
        				values.put("MEDMODIFIED", System.currentTimeMillis());
        				values.put("MEDCREATED", System.currentTimeMillis());
        				values.put("MEDTYPE", 1);
        				values.put("MEDTITLE", item.title);
        				values.put("MEDURI", item.uri.toString());
        				values.put("MEDSHOPPING_LIST_ITEM_SUGGESTION_ID", productId);
        				
        				getContentResolver().insert(ItemMediaContract.buildMediaUri(productId), values);
        			}
        		}
        	}
    	}
    	
    }
    
    /**
     * Must run after setContentView, because both buttons are looked up in the inflated layout.
     */
    private void bindButtons() {
    	
    	
    	affirmativeButton = (Button) findViewById(R.id.std_affirmative_button);
    	affirmativeButton.setOnClickListener(affirmativeListener);
    	
    	negativeButton = (Button) findViewById(R.id.std_negative_button);
    	negativeButton.setOnClickListener(negativeListener);

    }
    
    /**
     * Dismisses the photo chooser before the camera or gallery starts, so it is gone when the
     * activity comes back.
     */
    private void removePickPictureDialog() {
  	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
  	    
  	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_pick_picture");
  	    
  	    if (prev != null) {
  	        ft.remove(prev);
  	    }

  	    ft.commit();
    }
    
    
	@Override
	public ArrayList getTargetListIds() {
		long currentListId;
		ArrayList pickIds = new ArrayList();
		
		// parseId gives -1 for a uri with no last path segment, and that becomes a null result; a
		// uri ending in /42 gives the one-element list [42].
		currentListId = ContentUris.parseId(itemUri); 
		
		if (currentListId == -1) {
			pickIds = null;
		} else {
			pickIds.add(Long.valueOf(currentListId));
		}
		
		return pickIds;
	}


	@Override
	public void onCameraRequested() {
		this.removePickPictureDialog();

		ContentValues values = new ContentValues();
	    // A MediaStore row is inserted first so the camera app has an output uri to write the
	    // image to.
	    values.put(MediaStore.Images.Media.TITLE, "Shopping list");
	    values.put(MediaStore.Images.Media.DESCRIPTION,"Image Captured by Camera via an Intent for Shoppinglist");

		Uri photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);		
		
		Fragment  fragment = getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
		
		// The uri is kept on the fragment because the camera may return no data, in which case
		// onActivityResult falls back to it.
		if (fragment != null && fragment instanceof ProductEditFragment) {
			((ProductEditFragment)fragment).photoUri = photoUri;
		}
		
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

	  	intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
	  	
		// Request code 65 marks camera results and 66 marks gallery results in onActivityResult.
		startActivityForResult(intent, 65);
	  	
	}
	

	@Override
	public void onAlbumRequested() {
		removePickPictureDialog(); 
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		intent.setType("image/*");
		
		startActivityForResult(intent, 66);
	
	}
	
	/**
	 * Any earlier dialog with the same tag is removed in the same transaction, so at most one is
	 * shown, and the back stack entry lets Back dismiss it. With num 13, ListOfListsFragment
	 * computes (13 - 1) % 6 = 0 and keeps the normal style.
	 */
	public void showTargetListDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
  	    
  	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_pick_target_list");
  	    if (prev != null) {
  	        ft.remove(prev);
  	    }
  	    
  	    ft.addToBackStack(null);

  	    DialogFragment listListDialog = ListOfListsFragment.newInstance(13);
  	    
  	    listListDialog.show(ft, "dialog_pick_target_list");
	}
	
	/**
	 * Follows the same pattern as showTargetListDialog, using the tag that removePickPictureDialog
	 * also looks up.
	 */
	public void showPickPhotoDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
  	    
  	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog_pick_picture");
  	    
  	    if (prev != null) {
  	        ft.remove(prev);
  	    }
  	    
  	    ft.addToBackStack(null);

  	    DialogFragment pickAPhoto = PickANewOrExitingPhotoFragment.newInstance(51);
  	    
  	    pickAPhoto.show(ft, "dialog_pick_picture");
	}

	/**
	 * Called through ProductEditRefreshListener; does nothing when the edit fragment is not in the
	 * layout.
	 */
	@Override
	public void reloadFragment() {
		ProductEditFragment fragment = (ProductEditFragment)getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
		
		if (fragment != null) {
			fragment.refreshListsIndicator();
		}
	}

    
	/**
	 * Cancelled or failed results are ignored, so the fragment keeps its earlier photo.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		Uri returnUri;
		Fragment fragment;
		
		if (resultCode == Activity.RESULT_OK) {
			
			switch (requestCode) {
			
			case 66:
				
				// A gallery result must carry the chosen uri in data; without it the result is
				// dropped.
				if (data != null && data.getData() != null) {
					fragment = getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
					
					if (fragment != null && fragment instanceof ProductEditFragment) {
						returnUri = data.getData();
						
						((ProductEditFragment)fragment).setPhotoUri(returnUri);
					}
				}
				break;
				
			case 65:
				
				if (data == null || data.getData() == null) {
					// No uri returned: the camera wrote to the uri prepared before the capture
					fragment = getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
					
					if (fragment != null && fragment instanceof ProductEditFragment) {
						((ProductEditFragment)fragment).setPhotoUri(((ProductEditFragment)fragment).photoUri);
					}
				} else {

					
					fragment = getSupportFragmentManager().findFragmentById(R.id.productEditFragment);
					
					if (fragment != null && fragment instanceof ProductEditFragment) {
						returnUri = data.getData();
						
						((ProductEditFragment)fragment).setPhotoUri(returnUri);
					}
				}
				break;
			
			}
			
		}
    }

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The theme is set before super.onCreate so it applies to the action bar and every view
    	// created after it.
    	setTheme(R.style.Theme_Sherlock);

        
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        
        String action = intent.getAction();
        
        if (Intent.ACTION_EDIT.equals(action)) {
            // Requested to edit: set that state, and the data being edited.
            editMode = 0;
            itemUri = intent.getData();
            
            getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED );
      
        } else if (Intent.ACTION_INSERT.equals(action)) {
            // Requested to insert: set that state, and create a new entry
            // in the container.
        	editMode = 1;
            // After recreation the row inserted earlier is reused.
            itemUri = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable("insertedItemUri") : null;
            if (itemUri == null) {
                // Inserts an empty row into the intent's container uri and edits the row uri that
                // comes back.
                itemUri = getContentResolver().insert(intent.getData(), null);
            }
            

        } else if (Intent.ACTION_VIEW.equals(action)) {
            // Requested to view: set that state, and the data being edited.
        	editMode = 0;
            itemUri = intent.getData();
            
        } else {
        	// Unknown actions return before any layout is set. shouldSave false keeps onPause from
        	// writing, and editMode stays 0, so nothing is deleted either.
        	shouldSave = false;
        	return;
        }
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setContentView(R.layout.shoppinglist_products_edit_activity);
        
    	adView = (AdView) this.findViewById(R.id.adView);

        if (adView != null) {
        	ActivityLauncher.loadAd(adView, getApplicationContext(), this);
        }
        
        bindButtons();
        // Mode 0 makes the preferences file private to the app.
        settings = getSharedPreferences("FFShoppingListSettings", 0);
        shouldSave = true;
        
    }

    @Override
    public void onDestroy() {
    	// The ad view calls follow the lifecycle (a here, b in onPause, c in onResume) and run
    	// only when the layout has an ad view.
    	if (adView != null) {
    		adView.a();
    	}

    	super.onDestroy();

    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation just finishes, and the event still goes on to super afterwards.
				finish();
				break;
    	}
    	
        return super.onOptionsItemSelected(item);
    }
    
    
    /**
     * Saving runs on every pause, not only when finishing, so an interrupted edit is kept.
     */
    @Override
    public void onPause() {
        super.onPause();

    	if (adView != null) {
    		adView.b();
    	}
    	
        if ( shouldSave && !draft.isDiscarded()) {
   
			ContentValues values = new ContentValues();

			// Only the fields the draft reports as set are written, so the other columns keep
			// their stored values, while the modified time is always refreshed.
			values.put("SLIMODIFIED", System.currentTimeMillis());

			
			if (draft.hasTitle()) {
				values.put("SLITITLE", draft.getTitle());
			}
			
			if (draft.hasQuantity()) {
				values.put("SLIQUANTITY", draft.getQuantity());
			}
			
			if (draft.hasPrice()) {
				values.put("SLIPRICE", draft.getPrice());
			}
			
			if (draft.hasPictureUri()) {
				values.put("SLIPICTUREURI", draft.getPictureUri());
			}
			
			if (draft.hasNote()) {
				values.put("SLINOTE", draft.getNote());				
			}
			
			if (draft.hasCoupon() )  {
				values.put("SLICOUPON", draft.isCoupon());
			}

			if (draft.hasCategoryId()) {
				values.put("SLICATEGORY_ID", draft.getCategoryId());
			}

			if (draft.hasUnitTypeId() )  {
				values.put("SLIUNITTYPE_ID", draft.getUnitTypeId());
			}
			
        	// Example: inserting row 9 with the draft title "milk" while row 5 holds "Milk" is a
        	// match, because titles are compared case-insensitively and row 9 is excluded by its
        	// id, so row 9 is deleted.
        	if (editMode == 1) {
        		if (CategoryUtil.recordExists(ListItemSuggestionUris.CONTENT_URI, new String[] {"_id"}, "UPPER(SLITITLE) = UPPER(?) AND listitemsuggestions._id <> ?", new String[] {draft.getTitle(), String.valueOf(ContentUris.parseId(itemUri)) }, getContentResolver())) {
        			getContentResolver().delete(itemUri, null, null);
        		}
        	}
			
			getContentResolver().update(itemUri, values, null, null);
			
			// Media is rewritten only for titled drafts, because replaceMedia finds the product by
			// its title.
			if (draft.hasTitle() ) {
				replaceMedia(draft.getTitle());
			}
			
        } else if (isFinishing() && editMode == 1) {
            // The user is not saving the item, and it's a new item, so delete
            // it.
            setResult(RESULT_CANCELED);
            // Reached when saving is off or the draft was discarded while the activity is
            // finishing; without this the row inserted in onCreate would remain.
            getContentResolver().delete(itemUri, null, null);
            
        }
        
    }


    @Override
    public void onResume() {
        super.onResume();
        

    	if (adView != null) {
    		adView.c();
    	}
    	
    }
    
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the row uri so onCreate reuses it after recreation instead of inserting another
        // row; onCreate reads it back only in insert mode.
        outState.putParcelable("insertedItemUri", itemUri);
    }

    @Override
	public void onStart() {
		super.onStart();
		
		// The analytics session opened here is closed in onStop, so the two calls stay paired for
		// each visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override 
    public void onStop() {
    	super.onStop();

    	FlurryAgent.onEndSession(this);
    }
    
}
