package com.ixtavel.android.shoppinglist.sync;

import android.app.Activity;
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

import com.ixtavel.android.shoppinglist.EditPreferences;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

/**
 * Edits one member row. In insert mode the row is created in onCreate before any input, so
 * cancelling or leaving the title empty has to delete it again.
 */
public class MembersEditActivity extends Activity {
   
    private static final String[] memberProjection = new String[] {
    	"_id", // 0 
    	"MCREATED", // 1
        "MTITLE", // 2
        "MUNIQUEIDENT", // 3
        "MMODIFIED",
        "MSHOPPING_LIST_ID"
    };
    
	private EditText titleEdit;
	private EditText identifierEdit;
	private String title;
	private Button saveButton;
	private Button cancelButton;
	private Button deleteButton;
	private Uri memberUri;
	private Cursor cursor;
    Context activityContext;
	private ImageButton homeButton;
	private View.OnClickListener homeListener = new EditHomeClickListener(this);
	private View.OnClickListener saveListener = new EditSaveClickListener(this);
	private View.OnClickListener cancelListener = new EditCancelClickListener(this);
	private View.OnClickListener deleteListener = new EditDeleteClickListener(this);
	private AdView adView;
    
	private void setupViews() {
        setContentView(R.layout.member_edit);
        
		homeButton = (ImageButton) findViewById(R.id.title_button_home);        
        homeButton.setOnClickListener(homeListener);
        
        titleEdit = (EditText) findViewById(R.id.title);
        identifierEdit = (EditText) findViewById(R.id.unique_identifier);
        
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveListener);
        
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelListener);
        
        deleteButton = (Button) findViewById(R.id.delete_button);
        // A member that is still being inserted cannot be deleted from this screen.
        if (mode == 1)
        	deleteButton.setEnabled(false);
        else {
        	deleteButton.setEnabled(true);
        	deleteButton.setOnClickListener(deleteListener);
        }
	}
	
	/**
	 * Despite the name, this reverts. In edit mode it writes back the title captured on first
	 * load, and in insert mode it deletes the new row. Closing and nulling the cursor first makes
	 * onPause skip its update, so the edits do not overwrite the restored title.
	 */
	final void saveAndFinish() {
		if (cursor != null) {
			if (mode == 0) {
				cursor.close();
				cursor = null;
				
				/* restore the original title of the member */			
				ContentValues values = new ContentValues();		
				values.put("MTITLE", title);
				
		        getContentResolver().update(memberUri, values, null, null);				
			} else if (mode == 1) {
				deleteMember();
			}
		}
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Nulling the cursor makes this run at most once and also disables the save in onPause.
	 */
	final void deleteMember() {
		if (cursor != null) {									
			cursor.close();
			cursor = null;
			getContentResolver().delete(memberUri, null, null);
		}
	}
	
    // 0 = editing an existing member, 1 = inserting a new one
    int mode;
    
    @Override
    public void onCreate(Bundle icicle) {        
        super.onCreate(icicle);
        
        activityContext = this;

        // Resolve the intent
        final Intent intent = getIntent();
        final String action = intent.getAction();
        if (Intent.ACTION_EDIT.equals(action)) {
        	mode = 0;
            memberUri = intent.getData();
            
        } else if (Intent.ACTION_INSERT.equals(action)) {
        	mode = 1;
        	// The row is inserted with no values, so every later write is an update to this URI.
        	// After recreation the row inserted earlier is reused.
        	memberUri = icicle != null ? (Uri) icicle.getParcelable("insertedItemUri") : null;
        	if (memberUri == null) {
        		memberUri = getContentResolver().insert(intent.getData(), null);
        	}

            // If we were unable to create a new member, then just finish
            // this activity.  A RESULT_CANCELED will be sent back to the
            // original activity if they requested a result.
            if (memberUri == null) {
                Log.e("FF ShoppingList MembersEdit", "Failed to insert new member into " + getIntent().getData());
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // The new entry was created, so assume all will end well and
            // set the result to be returned.
            setResult(RESULT_OK, (new Intent()).setAction(memberUri.toString()));
        } else if (Intent.ACTION_VIEW.equals(action)) {
        	mode = 0;
            memberUri = intent.getData();
        } else {
            // Whoops, unknown action!  Bail.
            Log.e("FF ShoppingList MembersEdit", "Unknown action, exiting");
            finish();
            return;
        }
        
        // setupViews reads mode, so mode must be set first.
        setupViews();
        
        // configure ads
        adView = (AdView)this.findViewById(R.id.adView);
        ActivityLauncher.setUpAds(adView, this.getApplicationContext(), this);
        
        // The pre-edit title is restored so that a revert after recreation uses the original
        // title, not text already saved by onPause.
        if (icicle != null) {
        	title = icicle.getString(stateKey);
		}

        ImageButton lastButton = (ImageButton)findViewById(R.id.title_button_last);
        lastButton.setVisibility(View.GONE);		 
        
        // A null cursor turns off loading in onResume, saving in onPause and both revert paths.
        cursor = managedQuery(memberUri, memberProjection, null, null, null);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    
	    menu.add(0, 0, 0, R.string.menu_preferences)
        .setIcon(android.R.drawable.ic_menu_preferences)
        .setAlphabeticShortcut('p');
	    menu.add(0, 6, 0, R.string.menu_dashboard)
        	.setIcon(R.drawable.ic_action_tablet)
        	.setAlphabeticShortcut('d');
	    
	    // Generate any additional actions that can be performed on the
        // overall list.  In a normal install, there are no additional
        // actions found here, but this allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        // Other apps may add actions for this member's URI under CATEGORY_ALTERNATIVE.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, MembersEditActivity.class), null, intent, 0, null);

	    return true;
	}
    
    @Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * The callback for each item has been selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case 0 : {
	           startActivity(new Intent(this, EditPreferences.class));
	           break ;
	        }
	        case 6 : {
	        	ActivityLauncher.openDashboard(this);
	        	break ;
	        }
		}   
		return super.onOptionsItemSelected(item); 
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        
        if (adView != null) {
			adView.pause();
		}

        if (cursor != null) {	
        	int titleLength = titleEdit.getText().toString().length();
            // The user is going somewhere else, so make sure their current
            // changes are safely saved away in the provider.
        	if (isFinishing() && (titleLength == 0)) {
                setResult(RESULT_CANCELED);
                deleteMember();
            } else {            	            
            	
            	/* Update member */
            	ContentValues values = new ContentValues();
     			values.put("MMODIFIED",
     					   System.currentTimeMillis());
     				        	
     			// Commit all of the changes to the database
     			
     			values.put("MTITLE", titleEdit.getText().toString().trim());
     			
     			values.put("MUNIQUEIDENT", identifierEdit.getText().toString().trim());
     				     			
     			getContentResolver().update(memberUri, values, null, null);
            }
        }  
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (adView != null) {
			adView.resume();
		}

        if (cursor != null) {     
             // Fields are filled only when the URI matched exactly one row. Indexes 2 and 3 are
             // MTITLE and MUNIQUEIDENT in memberProjection.
             if (cursor.getCount() == 1) {
                // Make sure we are at the one and only row in the cursor.
    		     cursor.moveToFirst();
    		     
    		     if (mode == 0) {
    		     	TextView tv = ((TextView) this.findViewById(R.id.title_text));
        			tv.setText(getText(R.string.title_edit_device));
    		     } else if (mode == 1) {
    		     	TextView tv = ((TextView) this.findViewById(R.id.title_text));
        			tv.setText(getText(R.string.title_new_device));
    		     }
    		     
    		     if (!cursor.isNull(2)) {
    		     	titleEdit.setText(cursor.getString(2));
    		     	// Only the first load sets title. Later resumes see text already written by
    		     	// onPause and must not replace the original.
    		     	if (title == null) {
    		     		title = cursor.getString(2);
    		     	}
    		     }
    		     
    		     if (!cursor.isNull(3)) {
    		     	identifierEdit.setText(cursor.getString(3));
    		     	
    		     }	
             }
        }   
    }
    
    // Never assigned, so the original title is stored under a null key.
    private String stateKey;
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(stateKey, title);        
        outState.putParcelable("insertedItemUri", memberUri);
    }
    
	@Override
	public void onStart()
	{
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onStop()
	{
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
   
}
