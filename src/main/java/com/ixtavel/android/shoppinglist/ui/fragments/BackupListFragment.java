package com.ixtavel.android.shoppinglist.ui.fragments;

import a4.j_2;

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
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;
import com.google.android.material.snackbar.Snackbar;

import drive.query.e_2;

import app.drive.query.g_2;
import app.drive.query.p_2;
import app.drive.query.v_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ads.AdMetadata;

import n4.b3_2;
import n4.c4_2;
import n4.h0_2;
import n4.k3_2;
import n4.o;
import n4.p0_2;
import n4.r;
import n4.s_2;
import n4.w2_2;

import q3.h_2;
import q3.i_2;

import storage.BackupPaths;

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
        i0();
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
        File appStorage = BackupPaths.internalBackupDir(getActivity().getFilesDir());
        // List order is internal files first, then external, then Drive results appended later by
        // resultCallback.
        addBackupsFromDir(appStorage, true);

        if (sdcardMounted) {
            File externalFilesDir = BackupPaths.externalBackupDir(getActivity().getPackageName());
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
            ArrayList sortFields = new ArrayList<>();
            String sortFieldName = e_2.a.a;
            sortFields.add(new g_2(sortFieldName, true));
            e4.d_2 sortOrder = new e4.d_2(sortFields, false);

            // Build the query for the backup files
            ArrayList filters = new ArrayList<>();
            List requestedFields = Collections.emptyList();
            Set spaces = Collections.emptySet();
            b3_2 field = e4.c_2.a;
            t3.n_2.i(field, "Field may not be null.");
            v_2 comparisonOperator = v_2.j;
            MetadataBundle values = MetadataBundle.S();
            values.R(field, "ixtavel/backup");
            f4.c_2 comparison = new f4.c_2<>(comparisonOperator, values);
            e4.a_2[] noFilters = new e4.a_2[0];
            v_2 logicalOperator = v_2.k;
            p_2 combined = new p_2(logicalOperator, comparison, noFilters);
            if (!((Object) combined instanceof f4.r)) {
                filters.add(combined);
            }
            p_2 filter = new p_2(logicalOperator, filters, 0);
            ArrayList spaceList = new ArrayList<>(spaces);
            e4.b_2 query = new e4.b_2(filter, null, sortOrder, requestedFields, false, spaceList, false);

            if (((BackupActivity) getActivity()).isApiClientConnected()) {
                q3.d_2 apiClient = ((BackupActivity) getActivity()).apiClient;
                // The result arrives later, in resultCallback.
                apiClient.g(new n4.g_2(apiClient, query)).g(resultCallback);
            }

        }
    }

    public final i_2 resultCallback = new i_2() {

        @Override
        public void a(h_2 result) {
            a4.d_2 metadataBufferResult = (a4.d_2) result;
            boolean success = metadataBufferResult.z().R();
            if (success) {
                j_2 buffer = metadataBufferResult.H();
                // Drive items get drive=true and a driveId. Their internal flag is left at its
                // default.
                for (int i = 0; i < buffer.getCount(); i++) {
                    AdMetadata item = new AdMetadata();

                    item.drive = true;
                    j_2.a_2 nameMetadata = buffer.m(i);
                    item.fileName = (String) w2_2.G.b(nameMetadata.i, nameMetadata.j, nameMetadata.k);
                    j_2.a_2 dateMetadata = buffer.m(i);
                    item.lastModified = ((Date) k3_2.c.b(dateMetadata.i, dateMetadata.j, dateMetadata.k)).getTime();
                    j_2.a_2 idMetadata = buffer.m(i);
                    item.driveId = ((DriveId) w2_2.a.b(idMetadata.i, idMetadata.j, idMetadata.k)).T();
                    // Results go into whichever list backupItems refers to when the callback runs.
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
            h0_2 folder = a4.b_2.d.a(((BackupActivity) getActivity()).apiClient);
            q3.d_2 apiClient = ((BackupActivity) getActivity()).apiClient;
            b4.b_2 listener = reloadListener;
            r driveClient = (r) apiClient.i(a4.b_2.a);
            DriveId driveId = folder.a;
            t3.n_2.b(driveId != null);
            t3.n_2.i(listener, "listener");
            t3.n_2.j("Client must be connected", driveClient.b());
            // The per-folder listener map belongs to the client, so lookup, insert and the request
            // are done under its lock.
            synchronized (driveClient.T) {
                Map listeners = (Map) driveClient.T.get(driveId);
                if (listeners == null) {
                    listeners = new HashMap<>();
                    driveClient.T.put(driveId, listeners);
                }
                p0_2 callback = (p0_2) listeners.get(listener);
                if (callback != null && callback.l.contains(1)) {
                    // Already registered for this event type
                    new o(apiClient, Status.n);
                } else {
                    if (callback == null) {
                        callback = new p0_2(driveClient.q, driveClient.p, listener);
                        listeners.put(listener, callback);
                    }
                    // Type 1 is recorded before the request is sent, so later resumes take the
                    // already-registered branch and send nothing more.
                    callback.l.add(Integer.valueOf(1));
                    t3.n_2.h(driveId);
                    c4_2 request = new c4_2(driveId, 1, null, null, null);
                    apiClient.h(new s_2(apiClient, request, callback));
                }
            }
        }
        // The superclass is notified only after the reload and registration.
        super.onResume();
    }

    /**
     * Reloads the items when Google Drive reports a change.
     */
    public final b4.b_2 reloadListener = new b4.b_2() {

        @Override
        public void e() {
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
                AdMetadata item = new AdMetadata();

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
