// Stand-in for the Google Drive Android API (the Drive service is shut down and not part of this
// build): keeps "Drive" files in a local folder, "drive-stand-in" in the app's private files.
// Every file is two files there: <id> holds the contents and <id>.properties the title and MIME
// type; its modified date is that of the .properties file. The folder is flat: the root folder
// holds every file. Change listeners hear of every create, metadata update and delete while the
// client they were added with is connected.
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.WeakHashMap;

final class LocalDrive {
    private static final Map<ChangeListener, WeakReference<GoogleApiClient>> LISTENERS = new WeakHashMap<>();

    private LocalDrive() {
    }

    static File folder(GoogleApiClient apiClient) {
        File folder = new File(apiClient.getContext().getFilesDir(), "drive-stand-in");
        folder.mkdirs();
        return folder;
    }

    static File propertiesFile(GoogleApiClient apiClient, String id) {
        return new File(folder(apiClient), id + ".properties");
    }

    static Properties load(File propertiesFile) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile)) {
            properties.load(in);
        }
        return properties;
    }

    static void store(File propertiesFile, Properties properties) throws IOException {
        try (OutputStream out = new FileOutputStream(propertiesFile)) {
            properties.store(out, null);
        }
    }

    /**
     * Every registered listener is told of each change to any file, not only the resource it was
     * added on. The real Drive API reports changes to that resource alone.
     */
    static void notifyChange() {
        final Handler handler = new Handler(Looper.getMainLooper());
        synchronized (LISTENERS) {
            for (final Map.Entry<ChangeListener, WeakReference<GoogleApiClient>> entry : new ArrayList<>(LISTENERS.entrySet())) {
                final ChangeListener listener = entry.getKey();
                final GoogleApiClient apiClient = entry.getValue().get();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && apiClient != null && apiClient.isConnected()) {
                            listener.onChange(new ChangeEvent());
                        }
                    }
                });
            }
        }
    }

    /** One result type for every call: its status and, on success, what the call gives. */
    static final class LocalResult implements DriveApi.DriveContentsResult, DriveApi.MetadataBufferResult,
            DriveFolder.DriveFileResult, DriveResource.MetadataResult {
        final Status status;
        final DriveContents contents;
        final MetadataBuffer buffer;

        LocalResult(Status status, DriveContents contents, MetadataBuffer buffer) {
            this.status = status;
            this.contents = contents;
            this.buffer = buffer;
        }

        static <R extends com.google.android.gms.common.api.Result> PendingResult<R> pending(R result) {
            return new PendingResult<>(result);
        }

        static LocalResult of(boolean success) {
            return new LocalResult(success ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR, null, null);
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public DriveContents getDriveContents() {
            return contents;
        }

        @Override
        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    static final class LocalDriveApi implements DriveApi {
        @Override
        public DriveFolder getRootFolder(GoogleApiClient apiClient) {
            return new LocalResource(null);
        }

        @Override
        public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient) {
            try {
                File file = File.createTempFile("contents", ".new", folder(apiClient));
                return LocalResult.pending((DriveContentsResult) new LocalResult(Status.RESULT_SUCCESS, new DriveContents(file, true), null));
            } catch (IOException e) {
                return LocalResult.pending((DriveContentsResult) LocalResult.of(false));
            }
        }

        @Override
        public PendingResult<MetadataBufferResult> query(GoogleApiClient apiClient, Query query) {
            List<Metadata> all = new ArrayList<>();
            File[] files = folder(apiClient).listFiles();
            try {
                for (File file : files == null ? new File[0] : files) {
                    String name = file.getName();
                    if (name.endsWith(".properties")) {
                        Properties properties = load(file);
                        all.add(new Metadata(new DriveId(name.substring(0, name.length() - ".properties".length())),
                                properties.getProperty("title"), properties.getProperty("mimeType"),
                                new Date(file.lastModified())));
                    }
                }
            } catch (IOException e) {
                return LocalResult.pending((MetadataBufferResult) LocalResult.of(false));
            }
            return LocalResult.pending((MetadataBufferResult) new LocalResult(Status.RESULT_SUCCESS, null,
                    new MetadataBuffer(query.select(all))));
        }
    }

    /** A file, or the root folder when id is null. */
    static final class LocalResource implements DriveFile, DriveFolder {
        final String id;

        LocalResource(String id) {
            this.id = id;
        }

        @Override
        public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode,
                DownloadProgressListener listener) {
            // The mode and the progress listener are ignored. The contents returned can be written
            // even when MODE_READ_ONLY was asked for, whereas the real API keeps contents to the
            // mode requested.
            File file = new File(folder(apiClient), String.valueOf(id));
            if (id == null || !file.isFile()) {
                return LocalResult.pending((DriveApi.DriveContentsResult) LocalResult.of(false));
            }
            return LocalResult.pending((DriveApi.DriveContentsResult) new LocalResult(Status.RESULT_SUCCESS,
                    new DriveContents(file, false), null));
        }

        @Override
        public PendingResult<DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet,
                DriveContents driveContents) {
            String newId = UUID.randomUUID().toString();
            Properties properties = new Properties();
            properties.setProperty("title", changeSet.title == null ? "" : changeSet.title);
            properties.setProperty("mimeType", changeSet.mimeType == null ? "" : changeSet.mimeType);
            boolean created = false;
            try {
                if (driveContents.file.renameTo(new File(folder(apiClient), newId))) {
                    store(propertiesFile(apiClient, newId), properties);
                    created = true;
                }
            } catch (IOException e) {
                new File(folder(apiClient), newId).delete();
            }
            if (created) {
                notifyChange();
            }
            return LocalResult.pending((DriveFileResult) LocalResult.of(created));
        }

        @Override
        public PendingResult<MetadataResult> updateMetadata(GoogleApiClient apiClient, MetadataChangeSet changeSet) {
            boolean updated = false;
            try {
                File propertiesFile = propertiesFile(apiClient, String.valueOf(id));
                if (id != null && propertiesFile.isFile()) {
                    Properties properties = load(propertiesFile);
                    if (changeSet.title != null) {
                        properties.setProperty("title", changeSet.title);
                    }
                    if (changeSet.mimeType != null) {
                        properties.setProperty("mimeType", changeSet.mimeType);
                    }
                    store(propertiesFile, properties);
                    updated = true;
                }
            } catch (IOException ignored) {
            }
            if (updated) {
                notifyChange();
            }
            return LocalResult.pending((MetadataResult) LocalResult.of(updated));
        }

        @Override
        public PendingResult<Status> delete(GoogleApiClient apiClient) {
            boolean deleted = id != null && propertiesFile(apiClient, id).delete();
            if (deleted) {
                new File(folder(apiClient), id).delete();
                notifyChange();
            }
            return LocalResult.pending(deleted ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR);
        }

        @Override
        public PendingResult<Status> addChangeListener(GoogleApiClient apiClient, ChangeListener listener) {
            synchronized (LISTENERS) {
                LISTENERS.put(listener, new WeakReference<>(apiClient));
            }
            return LocalResult.pending(Status.RESULT_SUCCESS);
        }
    }
}
