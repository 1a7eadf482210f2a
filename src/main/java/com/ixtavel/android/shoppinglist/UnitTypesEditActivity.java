package com.ixtavel.android.shoppinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

/**
 * An activity for editing a unit type. It can be used to view a unit type
 * {@link Intent#ACTION_VIEW}, edit a unit type {@link Intent#ACTION_EDIT},
 * or create a new unit type {@link Intent#ACTION_INSERT}.
 */
public class UnitTypesEditActivity extends Activity {
    private static final String TAG = "FF ShoppingList UnitTypeEdit";

    /**
     * onResume reads columns by index: 1 is UTTITLE and 7 is UTDEFAULT. Reordering this array
     * changes which values it reads.
     */
    private static final String[] projection = new String[] {
		"_id",
		"UTTITLE",
		"UTCOLOR",
		"UTORDER",
		"UTMODIFIED",
		"UTCREATED",
		"UTENABLED",
		"UTDEFAULT"
	};

    Context context;

    /**
     * The id passed to onCreateDialog to build the delete confirmation.
     */
    private static final int DIALOG_DELETE_COFIRM = 7;
    
    // The different distinct states the activity can be run in.
    int mode; //this tells us if we editing or creating a new unit type. 0 == edit, 1 == create

    private Uri itemUri;
    private Cursor cursor;
    private EditText titleField;
    private String originalTitle;
    private boolean isDefault = false;    
    
	private TextView defaultMessageView;
	private ImageButton homeButton;
	private Button saveButton;
	private Button cancelButton;
	private Button deleteButton;

	private String titleStateKey;

    private AdView adView;			
	
    private View.OnClickListener homeListener = new UnitTypeHomeClickListener(this);
    private View.OnClickListener saveListener = new UnitTypeSaveClickListener(this);
    private View.OnClickListener deleteListener = new UnitTypeDeleteClickListener(this);
    private View.OnClickListener cancelListener = new UnitTypeCancelClickListener(this);
    
	private void setupViews() {
      setContentView(R.layout.unit_type_edit);	  
	  
	  homeButton = (ImageButton) findViewById(R.id.title_button_home);
	  homeButton.setOnClickListener(homeListener);	    
		
	  titleField =  (EditText) findViewById(R.id.title);
	
	  // Get the save changes button
	  saveButton = (Button) findViewById(R.id.save_button);
	  saveButton.setOnClickListener(saveListener);
	
	  // Get the cancel button
	  cancelButton = (Button) findViewById(R.id.cancel_button);
	  cancelButton.setOnClickListener(cancelListener);

	  //get the delete button
	  deleteButton = (Button) findViewById(R.id.delete_button);

		// If we are creating new item then the delete button is disabled
		if (mode == 1) {
			deleteButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
			deleteButton.setOnClickListener(deleteListener);
		}
	  
	  defaultMessageView = (TextView)findViewById(R.id.defaultUnitTypeMessageTitle);
	}
    
    
	/**
	 * A default unit type cannot be deleted. Delete is also disabled in create mode, where
	 * setupViews never attached a listener.
	 */
	private void updateDefaultState(boolean isDefault){
		if (isDefault == true) {
			defaultMessageView.setVisibility(View.VISIBLE);
		} else {
			defaultMessageView.setVisibility(View.GONE);
		}

		if (isDefault == true || mode != 0) {
			deleteButton.setEnabled(false);
		} else {
			deleteButton.setEnabled(true);
		}
	}
    
    
    
    
    /**
     * Leaves without keeping the edits. In edit mode it writes originalTitle back; in create mode
     * it deletes the row inserted in onCreate. The cursor is nulled first so that onPause skips
     * writing the field contents back.
     */
    final void saveAndClose() {
    	if (cursor != null) {
    		if (mode == 0) {
    			cursor.close();
    			cursor = null;
    			//restore the original title when we leave
    			ContentValues values = new ContentValues();
    			values.put("UTTITLE", originalTitle);
    			getContentResolver().update(itemUri, values, null, null);
    		} else if (mode == 1) {
    			deleteItem();
    		}
    	}

    	setResult(RESULT_CANCELED);
    	finish();
    }    
    
    /**
     * Nulling the cursor keeps onPause from updating a deleted row. The null check means a second
     * call deletes nothing.
     */
    final void deleteItem() {
    	if (cursor != null) {
    		cursor.close();
    		cursor = null;
    		getContentResolver().delete(itemUri, null, null);
    	}
    }
    
    
    
	/**
	 * This is where the activity instance is recreated or created.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		context = this;
		String action;

		// Get the activity action
        Intent intent = getIntent();
        action = intent.getAction();
        if (Intent.ACTION_EDIT.equals(action)) {

            // Requested to edit: set that state, and the data being edited.
            mode = 0;
            itemUri = intent.getData();
        } else if (Intent.ACTION_INSERT.equals(action)) {

            // Requested to insert: set that state, and create a new entry
            // in the container.
            mode = 1;
            // Inserting with null values creates an empty row that this screen then edits; a null
            // URI means nothing was created.
            itemUri = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable("insertedItemUri") : null;
            if (itemUri == null) {
                itemUri = getContentResolver().insert(intent.getData(), null);
            }

            // If we were unable to create a new unit type, then just finish this activity.  A
            // RESULT_CANCELED will be sent back to the original activity if they requested a
            // result.
            if (itemUri == null) {
                Log.e(TAG, "Failed to insert new unitType into " + getIntent().getData());

                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // The new entry was created, so assume all will end well and set the result that
            // will be returned to the initiator of this activity.
            setResult(RESULT_OK, (new Intent()).setAction(itemUri.toString()));

        } else if (Intent.ACTION_VIEW.equals(action)) {
        	// Requested to view: handled the same way as edit.
	            mode = 0;
	            itemUri = intent.getData();        	
        } else {
            // Whoops, unknown action!  Bail.
            Log.e(TAG, "Unknown action, exiting");
            finish();
            return;
        }

		// Inflate our UI from its XML layout description.
	    setupViews();
	    
	    adView = (AdView) findViewById(R.id.adView);
	    ActivityLauncher.loadAds(adView, getApplicationContext(), this);
        
	      // Retrieve values prior to state change
        if (savedInstanceState != null) {
          // onPause has already written the edited title to the provider, so the pre-edit title
          // must come from here rather than from the cursor after recreation.
          originalTitle = savedInstanceState.getString(titleStateKey);
        }    
	    
	    findViewById(R.id.title_button_last).setVisibility(View.GONE); //never display the top last button
 		 
	    // Get the entry's original data
	    cursor = managedQuery(itemUri, projection, null, null, null);
	}
    
    
	
	
    /** Whenever the view is resumed, results are checked and acted upon */
    @Override
	protected void onResume() {
        super.onResume();
        
        if (adView != null) {
        	adView.c();
        }
        
        if (cursor != null){
        	// The item URI yields a single row, so the first row is the one being edited.
        	cursor.moveToFirst();

	        if (mode == 0) {
	            // Edit a unitType
	            ((TextView) findViewById(R.id.title_text)).setText(getText(R.string.title_edit_unit_type));
	        } else if (mode == 1) {
	            // Add a unitType
	            ((TextView) findViewById(R.id.title_text)).setText(getText(R.string.title_new_unit_type));
	        }
	        
	        
	        if (cursor.isNull(1) == false){
	        	titleField.setText(cursor.getString(1));
	        	// The title is taken from the cursor only when none was restored, so a title
	        	// already saved by onPause does not replace the original.
	        	if (originalTitle == null) {
	        		originalTitle = cursor.getString(1);
	        	}
	        }
	        
	        // A null or non-1 UTDEFAULT counts as not default.
	        if (cursor.isNull(7) == false && cursor.getInt(7) == 1){
	        	isDefault = true;
	        } else {
	        	isDefault = false;
	        }
	        
	        updateDefaultState(isDefault);
        }
    }
    
    
    @Override
    protected void onPause() {
    	super.onPause();
        if (adView != null){
        	adView.b();
        }
        
        //Save changes to the database
        if (cursor != null) {
            isFinishing();

            // Get out updates into the provider.
            ContentValues values = new ContentValues();
            
            // Bump the modification time to now.
            values.put("UTMODIFIED", System.currentTimeMillis());

            values.put("UTTITLE", titleField.getText().toString());
            // isDefault comes only from the cursor, so this writes the stored flag back unchanged.
            values.put("UTDEFAULT", isDefault);

            // Commit all of our changes to persistent storage. When the update completes the
            // content provider will notify the cursor of the change, which will cause the UI
            // to be updated.
            getContentResolver().update(itemUri, values, null, null);
        }
    }
    
    
    
	//Handle automatic state changes
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  // Save away the original text, so we still have it if the activity
	  // needs to be killed while paused.
	  outState.putString(titleStateKey, originalTitle);
	  outState.putParcelable("insertedItemUri", itemUri);
	}    
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The ids 0 and 6 must match the cases in onOptionsItemSelected.
        menu.add(0, 0, 0, R.string.menu_preferences). //get's menu order 0
        	setIcon(android.R.drawable.ic_menu_preferences).setAlphabeticShortcut('p');
        
        MenuItem dashboardMenuItem = menu.add(0, 6, 0, R.string.menu_dashboard).
        		setIcon(R.drawable.ic_action_tablet);
        dashboardMenuItem.setAlphabeticShortcut('d');        
   
		// Generate any additional actions that can be performed on the
		// overall list.  This allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(
		    Menu.CATEGORY_ALTERNATIVE, 0, 0,
		    new ComponentName(this, UnitTypesEditActivity.class), null, intent, 0, null);
   
        return true;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_DELETE_COFIRM:
                dialog = new AlertDialog.Builder(UnitTypesEditActivity.this)
                	.setIcon(R.drawable.menu_delete_bought)
                	.setTitle(R.string.dialog_delete_unit_type_title)
                	.setMessage(R.string.dialog_delete_unit_type_details)
                	.setPositiveButton(R.string.affirmative, new DeleteConfirmListener(this))
                	 .setNegativeButton(R.string.negative, new DeleteCancelListener(this))
                    .create();
                break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }	

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Handle all of the possible menu actions.
        switch (item.getItemId()) {
            case 0: {
                intent = new Intent(this, EditPreferences.class);
                startActivity(intent);
                break;
            }
            case 6: {
            	ActivityLauncher.openDashboard(this);
            	break;
            }
            
        }
        return super.onOptionsItemSelected(item);
    } 
    
    /**
     * Called when an adView activity is about to be destroyed.
     */
    @Override
    public void onDestroy() {
    	// Destroy the Google Ad	
    	if (adView != null) {
    		adView.a();
    	}
    	super.onDestroy();
    }     

	@Override
	public void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}	
    

	@Override
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}      
	
}
