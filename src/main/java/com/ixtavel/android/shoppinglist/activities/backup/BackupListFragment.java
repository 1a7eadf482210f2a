/*
 * Lists backup files from the local backup directory and, when external storage is readable, from
 * the package backup directory. Each regular file becomes one BackupFileInfo holding its name, a
 * location flag and its last-modified time. onActivityCreated builds the list and adapter and sets
 * skipNextResume, so the onResume that follows does not scan again; later resumes rescan and
 * refill the adapter. A tap turns the chosen entry into a backup intent, which is either returned
 * to a pick or get-content caller or started as a new activity.
 */
package com.ixtavel.android.shoppinglist.activities.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.adapters.BackupListAdapter;
import com.ixtavel.android.shoppinglista.util.ActivityLauncher;
import com.ixtavel.android.shoppinglista.util.BackupFiles;
import com.ixtavel.android.shoppinglista.util.pojo.BackupFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupListFragment extends SherlockListFragment {
    
    private BackupListAdapter adapter;

	private List backupItems;
    
    /**
     * True only between onActivityCreated and the first onResume; it prevents a second scan of the
     * same directories right after the first.
     */
    private boolean skipNextResume = false;
    
    private void loadBackups() {
    	// Local entries are added first and external ones after them, each in the order the
    	// directory listing returns them.
    	File backupDirectory = BackupFiles.getBackupDirectory(getActivity().getFilesDir());
    	scanDirectory(backupDirectory, true);
    	if (BackupFiles.isExternalStorageReadable()) {
	    	backupDirectory = BackupFiles.getPackageBackupDirectory(getActivity().getPackageName());
	    	scanDirectory(backupDirectory, false);
    	}
    }
    
    /**
     * A null listing, such as from a missing directory, or an empty one adds nothing.
     * Subdirectories are skipped and only regular files are listed.
     */
    private void scanDirectory(File backupDirectory, boolean local) {
    	String[] files = backupDirectory.list();
    	int length = files == null ? 0 : files.length;
    	if (length == 0) {
    		return;
    	}
    	for (String fileName : files) {
    		File test = new File(backupDirectory, fileName);
    		if (test.isFile()) {
    			BackupFileInfo backupInfo = new BackupFileInfo();
    			backupInfo.setLocal(local);
    			backupInfo.setFileName(fileName);
    			backupInfo.setTimestamp(test.lastModified());
    			backupItems.add(backupInfo);
    		}
    	}
    }
    
    private void enlargeEmptyText() {
        final View emptyView = getListView().getEmptyView(); 
        // When the empty view is a TextView, its text is enlarged to 20 dip.
        if (emptyView != null && emptyView instanceof TextView) {
            ((TextView)emptyView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        skipNextResume = true;
        
        setEmptyText(getString(R.string.empty_list));
        
        enlargeEmptyText();
        
        setHasOptionsMenu(true);
        
        backupItems = new ArrayList<BackupFileInfo>();
        loadBackups();
        adapter = new BackupListAdapter(getActivity(), backupItems);
        
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemsCanFocus(false);
        setListAdapter(adapter);

        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onListItemClick(android.widget.ListView l, View v, int position, long id) {
    	
    	// The position indexes the adapter, which holds the same entries that were loaded into
    	// backupItems.
    	BackupFileInfo selectedBackup = (BackupFileInfo) adapter.getItem(position);
        	
        final Intent intent = ActivityLauncher.createBackupIntent(getActivity(), selectedBackup);
        final String action = getActivity().getIntent().getAction();
        // For pick and get-content callers the result is set and the activity is finished
        // here.
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
        	// The caller is waiting for a backup selected by the user, so return it now.
        	getActivity().setResult(Activity.RESULT_OK, intent);
        	getActivity().finish();
        } else {
        	startActivity(intent);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public void onResume() {
        if (!skipNextResume) {
            // A fresh list is scanned and copied into the existing adapter, so files added,
            // renamed or deleted in the edit screen appear when the user returns.
            backupItems = new ArrayList<BackupFileInfo>();
            loadBackups();
	        if (adapter != null) {
	        	adapter.clear();
	        	for (Object backupFileInfo : backupItems) {
	        		adapter.add((BackupFileInfo) backupFileInfo);
	        	}
	        	adapter.notifyDataSetChanged();
	        }
        }

        // Cleared on every resume, so only the first resume after onActivityCreated is skipped.
        skipNextResume = false;
        
        super.onResume();
    }
    
}
