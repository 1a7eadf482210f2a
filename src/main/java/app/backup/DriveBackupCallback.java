/*
 * Handles the result of asking Drive for new file contents. On failure it shows a snackbar and
 * stops. Otherwise it reads the whole local backup file into memory and writes those bytes to the
 * contents' output stream. It then creates a file with the given title in the Drive root through
 * the activity's apiClient, and reports that call's result to the activity's
 * createFileErrorCallback.
 */
package app.backup;

import android.util.Log;

import com.ixtavel.android.shoppinglist.ui.activities.backup.BackupEditActivity;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Copies a local backup file into new Drive contents and creates the file on Drive.
 */
public final class DriveBackupCallback implements ResultCallback<Result> {
    public final BackupEditActivity activity;
    public final File backupFile;
    public final String folderName;
    public final String title;

    public DriveBackupCallback(final BackupEditActivity activity, final File backupFile, String title) {
        this.activity = activity;
        this.backupFile = backupFile;
        this.folderName = "ixtavel/backup";
        this.title = title;
    }

    @Override
    public void onResult(Result rawResult) {
        // The callback assumes it is registered for a contents request; any other Result type
        // would throw ClassCastException here.
        DriveApi.DriveContentsResult contentsResult = (DriveApi.DriveContentsResult) rawResult;
        if (!contentsResult.getStatus().isSuccess()) {
            this.activity.showSnackbar("Error while trying to create new file contents");
            return;
        }
        Log.i("FF SL BckpEdtActivity", "Connection successful, creating new contents...");
        DriveContents result = contentsResult.getDriveContents();
        // The output stream may only be opened once, on open write-only contents
        OutputStream outputStream = result.getOutputStream();
        try {
            FileInputStream fileInputStream = new FileInputStream(this.backupFile.getPath());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1; a 2500-byte file is read as 1024,
            // 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            while (true) {
                int readBytes = fileInputStream.read(buf);
                if (-1 == readBytes) {
                    break;
                }
                // Only readBytes are copied, so leftover bytes from the previous, longer chunk in
                // buf are not written.
                byteArrayOutputStream.write(buf, 0, readBytes);
            }
            // The whole file is buffered and written in one call, so memory use grows with the
            // backup size.
            outputStream.write(byteArrayOutputStream.toByteArray());
            outputStream.close();
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            Log.w("FF SL BckpEdtActivity", "FileNotFoundException: " + e.getMessage());
        } catch (IOException e2) {
            Log.w("FF SL BckpEdtActivity", "Unable to write file contents." + e2.getMessage());
        }
        // The metadata carries the title shown on Drive and the fixed folderName value as its MIME
        // type.
        MetadataChangeSet.Builder metadataBundle = new MetadataChangeSet.Builder();
        metadataBundle.setMimeType(this.folderName);
        metadataBundle.setTitle(this.title);
        MetadataChangeSet changeSet = metadataBundle.build();
        Log.i("FF SL BckpEdtActivity", "Creating new backup on Drive (" + this.title + ")");
        // Creates the file in the Drive root folder; a failure is reported by the activity's
        // createFileErrorCallback.
        Drive.DriveApi.getRootFolder(this.activity.apiClient).createFile(this.activity.apiClient, changeSet, contentsResult.getDriveContents()).setResultCallback(this.activity.createFileErrorCallback);
    }
}
