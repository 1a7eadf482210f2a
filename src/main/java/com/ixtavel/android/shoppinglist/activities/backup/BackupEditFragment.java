/*
 * Form fragment for one backup, driven by the hosting BackupEditActivity. onCreateView inflates
 * the layout, and onActivityCreated copies the activity's settings and mode before binding the
 * views. bindViews needs mode to pick the subtitle and to decide whether the creation-time and
 * restore sections are shown. Values pass through the activity's backupData: onResume writes the
 * name, timestamp and location into the views, and onPause reads them back. The location toggle is
 * checked for the package directory and unchecked for local storage, the inverse of
 * isInLocalStorage.
 */
package com.ixtavel.android.shoppinglist.activities.backup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglista.util.BackupFiles;

import java.text.DateFormat;

public class BackupEditFragment extends SherlockFragment implements OnCheckedChangeListener {
    
    private EditText titleEdit;
    private TextView subtitleView;
    private TextView backupTimeView;
    private ToggleButton locationToggle;
    private ImageView restoreButton;
    private TextView restoreButtonText;
    
    /**
     * Copied from the activity in onActivityCreated, so it reads 0 until then.
     */
    private int mode;//0 = edit | 1 = insert
    
    private View rootView;

    private SharedPreferences settings;
    
	private DateFormat dateFormat;
	
    private boolean isStarted = false;
    
    private boolean viewInflated = false;
    
    /**
     * One listener instance is shared by the restore image and its label.
     */
    private View.OnClickListener restoreClickListener = new RestoreClickListener(this);
    
    private void bindViews(android.view.View parent) {
        titleEdit = (EditText) parent.findViewById(R.id.title);
        subtitleView = (TextView) parent.findViewById(R.id.subtitle);
        // Edit mode shows the "changing existing" subtitle; any other mode shows the "creating
        // new" one.
        if (mode == 0 && subtitleView != null) {
        	subtitleView.setText(R.string.backup_changing_existing);
        } else {
        	subtitleView.setText(R.string.backup_creating_new);
        }
        backupTimeView = (TextView) parent.findViewById(R.id.backup_backup_time);
        
        View sectionCreatonTime = parent.findViewById(R.id.section_created_on);
        View sectionRestore = parent.findViewById(R.id.section_restore);
        
        // A new backup has no creation time and nothing to restore yet, so both sections are
        // hidden in insert mode and shown otherwise.
        if (mode == 1) {
	        if (sectionCreatonTime != null) {
	        	sectionCreatonTime.setVisibility(View.GONE);
	        }
	        if (sectionRestore != null) {
	        	sectionRestore.setVisibility(View.GONE);
	        }
        } else {
	        if (sectionCreatonTime != null) {
	        	sectionCreatonTime.setVisibility(View.VISIBLE);
	        }
	        if (sectionRestore != null) {
	        	sectionRestore.setVisibility(View.VISIBLE);
	        }
        }
        
        locationToggle = (ToggleButton) parent.findViewById(R.id.toggle_backup_location);
        locationToggle.setOnCheckedChangeListener(this);
        // Enabled only when external storage is writable; onResume later replaces this with mode
        // == 1.
        locationToggle.setEnabled(BackupFiles.isExternalStorageWritable());
        
        restoreButton = (ImageView) parent.findViewById(R.id.restore_button);
        restoreButton.setOnClickListener(restoreClickListener);
        restoreButtonText = (TextView) parent.findViewById(R.id.restore_button_text);
        restoreButtonText.setOnClickListener(restoreClickListener);
    }
  
    /**
     * Does nothing while the fragment is detached. Otherwise the host is cast to
     * BackupEditActivity, which shows a restore confirmation.
     */
    protected void requestRestore() {
    	if (getActivity() != null) {
    		((BackupEditActivity)getActivity()).onRestoreRequested();
    	}
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BackupEditActivity activity = (BackupEditActivity) getActivity();
        // Uses the default locale's date and time style, so the stored millisecond timestamp
        // appears as a localized date and time in onResume.
        dateFormat = DateFormat.getDateTimeInstance();
        settings = activity.settings;
        mode = activity.mode;
        // rootView was set by onCreateView, which runs before onActivityCreated, so binding
        // happens once mode is known.
        bindViews(rootView);
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// When checked the text is aligned right with 24 pixels of right padding, and when
		// unchecked it is aligned left with 24 pixels of left padding; setPadding takes pixels.
		if (isChecked) {
			locationToggle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			locationToggle.setPadding(0, 0, 24, 0);
		} else {
			locationToggle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			locationToggle.setPadding(24, 0, 0, 0);
		}
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	viewInflated = true;
    	rootView = inflater.inflate(R.layout.backup_edit_fragment_v2, container, false);
		return rootView;
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// Skipped while detached. The location is stored inverted, so a checked toggle means the
		// backup is not in local storage.
		if (getActivity() != null) {
			if (titleEdit != null) {
				((BackupEditActivity)getActivity()).backupData.setName(titleEdit.getText().toString());
			}
			if (locationToggle != null) {
				((BackupEditActivity)getActivity()).backupData.setInLocalStorage(!locationToggle.isChecked());
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// dateFormat is already set here, because onActivityCreated runs before the first
		// onResume.
		if (getActivity() != null) {
			if (titleEdit != null) {
				titleEdit.setText(((BackupEditActivity)getActivity()).backupData.getName());
			}
			if (backupTimeView != null) {
				backupTimeView.setText(dateFormat.format(((BackupEditActivity)getActivity()).backupData.getTimestamp()));
			}
			if (locationToggle != null) {
				locationToggle.setChecked(!((BackupEditActivity)getActivity()).backupData.isInLocalStorage());
			} else {
				locationToggle.setChecked(false);
			}
			// The location can only be changed while creating a new backup; for an existing one it
			// is fixed.
			locationToggle.setEnabled(mode == 1);
			if (restoreButton != null) {
				// The restore image is hidden in insert mode and shown in edit mode; the restore
				// section's visibility was already set by bindViews.
				if (mode == 1) {
					restoreButton.setVisibility(View.GONE);
				} else {
					restoreButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
