package com.ixtavel.android.shoppinglist.ui.fragments;

import app.lists.ui.BackupListAdapter;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.backup.BackupActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.drive.query.SortOrder;
import com.google.android.gms.drive.query.SortableField;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

import app.ads.BackupFileInfo;

import files.BackupFiles;

/**
 * This fragment shows the list of available backups both on local and removable storage.
 */
public class BackupListFragment extends Fragment {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Backup items.
     */
    public ArrayList backupItems;

    /**
     * Adapter used for feeding the {@link RecyclerView}.
     */
    public BackupListAdapter adapter;

    /**
     * Recycler view containing the list.
     */
    public RecyclerView recyclerView = null;

    /**
     * True only from onActivityCreated until the first onResume. While it is true, onResume skips
     * its reload because onActivityCreated has just loaded.
     */
    public boolean needsReload = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        needsReload = true;
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Initialize the items
        backupItems = new ArrayList();
        // This runs before the adapter exists, so its adapter-null branches skip. The list is
        // handed to the adapter below instead.
        loadBackups();

        adapter = new BackupListAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        getRecyclerView().setLayoutManager(linearLayoutManager);
        getRecyclerView().setAdapter(adapter);
        BackupListAdapter listAdapter = (BackupListAdapter) getRecyclerView().getAdapter();
        listAdapter.items = backupItems;
        listAdapter.notifyDataSetChanged();

    }

    /**
     * Loads the backups from the local storages and, when connected, queries Google Drive for further ones.
     */
    public void loadBackups() {
        // A fresh list replaces the old one rather than clearing it, so an adapter still holding
        // the old list shows it until items is reassigned.
        if (!backupItems.isEmpty()) {
            backupItems = new ArrayList();
        }

        // Read-only access is enough because the directory is only listed.
        boolean sdcardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY); // at least read permission
        File appStorage = BackupFiles.getInternalBackupDir(getActivity().getFilesDir());
        // List order is internal files first, then external, then Drive results appended later by
        // resultCallback.
        addBackupsFromDir(appStorage, true);

        if (sdcardMounted) {
            File externalFilesDir = BackupFiles.getExternalBackupDir(getActivity().getPackageName());
            addBackupsFromDir(externalFilesDir, false);
        }
        // Without a connection the adapter is refreshed here. With one, the refresh happens only
        // once the Drive results arrive in resultCallback.
        if (!((BackupActivity) getActivity()).isApiClientConnected()) {
            if (adapter != null) {
                adapter.items = backupItems;
                adapter.notifyDataSetChanged();
            }
            return;
        } else {
            // Build the sort order
            SortOrder sortOrder = new SortOrder.Builder().addSortAscending(SortableField.TITLE).build();

            // Build the query for the backup files
            Query query = new Query.Builder()
                    .addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE, "ixtavel/backup")))
                    .setSortOrder(sortOrder)
                    .build();

            if (((BackupActivity) getActivity()).isApiClientConnected()) {
                GoogleApiClient apiClient = ((BackupActivity) getActivity()).apiClient;
                // The result arrives later, in resultCallback.
                Drive.DriveApi.query(apiClient, query).setResultCallback(resultCallback);
            }

        }
    }

    public final ResultCallback<Result> resultCallback = new ResultCallback<Result>() {

        @Override
        public void onResult(Result result) {
            DriveApi.MetadataBufferResult metadataBufferResult = (DriveApi.MetadataBufferResult) result;
            boolean success = metadataBufferResult.getStatus().isSuccess();
            if (success) {
                MetadataBuffer buffer = metadataBufferResult.getMetadataBuffer();
                // Drive items get drive=true and a driveId. Their internal flag is left at its
                // default. They replace the Drive items of an earlier query that ran into the same list.
                backupItems.removeIf(item -> ((BackupFileInfo) item).drive);
                for (int i = 0; i < buffer.getCount(); i++) {
                    BackupFileInfo item = new BackupFileInfo();

                    item.drive = true;
                    Metadata nameMetadata = buffer.get(i);
                    item.fileName = nameMetadata.getTitle();
                    Metadata dateMetadata = buffer.get(i);
                    item.lastModified = dateMetadata.getModifiedDate().getTime();
                    Metadata idMetadata = buffer.get(i);
                    item.driveId = idMetadata.getDriveId().encodeToString();
                    backupItems.add(item);
                }
                if (adapter != null) {
                    adapter.items = backupItems;
                    adapter.notifyDataSetChanged();
                }
            } else {
                // 0 is Snackbar.LENGTH_LONG. Local items already in the list stay shown.
                Snackbar.make(getActivity().findViewById(R.id.main_content), "Problem while retrieving results", 0).show();
            }
        }
    };

    /**
     * Reloads the backups unless the fragment was just created and registers the
     * {@link #reloadListener} for changes on Google Drive.
     */
    @Override
    public void onResume() {
        // Every resume except the first after creation rebuilds the list.
        if (!needsReload) {
            backupItems = new ArrayList();
            loadBackups();
            if (adapter != null) {
                adapter.items = backupItems;
                adapter.notifyDataSetChanged();
            }
        }
        needsReload = false;

        if (((BackupActivity) getActivity()).isApiClientConnected()) {
            DriveFolder folder = Drive.DriveApi.getRootFolder(((BackupActivity) getActivity()).apiClient);
            GoogleApiClient apiClient = ((BackupActivity) getActivity()).apiClient;
            ChangeListener listener = reloadListener;
            // A listener already added is not added twice, so later resumes change nothing.
            folder.addChangeListener(apiClient, listener);
        }
        // The superclass is notified only after the reload and registration.
        super.onResume();
    }

    /**
     * Reloads the items when Google Drive reports a change.
     */
    public final ChangeListener reloadListener = new ChangeListener() {

        @Override
        public void onChange(ChangeEvent event) {
            // Reload the backups.
            loadBackups();
        }
    };

    /**
     * Adds backup meta data to the list.
     *
     * @param backupDir  dir to be searched
     * @param isInternal in order to figure out if backup is stored on internal storage or sd card.
     */
    public void addBackupsFromDir(File backupDir, boolean isInternal) {
        final int numberOfFiles;
        // File.list() returns null when the path is not a directory or cannot be read. This is
        // treated like an empty directory.
        String[] backupFiles = backupDir.list();
        numberOfFiles = (backupFiles == null) ? 0 : backupFiles.length;
        if (numberOfFiles == 0) {
            // No backup available
            return;
        }
        for (String fileType : backupFiles) {
            File backupFile = new File(backupDir, fileType);
            // Subdirectories are skipped. Every plain file counts as a backup, whatever its name.
            if (backupFile.isFile()) {
                BackupFileInfo item = new BackupFileInfo();

                item.internal = isInternal;
                item.fileName = fileType;
                item.lastModified = backupFile.lastModified();
                backupItems.add(item);
            }
        }
    }

    /**
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState saved instance state
     * @return a view containing the fragment's UI, or {@code null}.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same view is returned when the fragment's view is recreated. Inflating with a null
        // parent ignores the root's layout_ attributes.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) inflater.inflate(R.layout.recyclerview_layout_without_padding, null);
        }
        return recyclerView;
    }

    public RecyclerView getRecyclerView() {
        // Recreate the recycler view if needed
        if (recyclerView == null && getActivity() != null) {
            recyclerView = (RecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.recyclerview_layout, null);
            // Set contentView to be recreated
            getActivity().setContentView(recyclerView);
        }
        return recyclerView;
    }
}
