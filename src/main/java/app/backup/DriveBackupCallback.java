package app.backup;

import android.util.Log;

import api.ResponseCallback;
import api.ResponseResult;

import com.ixtavel.android.shoppinglist.ui.activities.backup.BackupEditActivity;
import com.google.android.gms.drive.metadata.internal.MetadataBundle;

import drive.ContentsResult;
import drive.DriveServices;
import drive.FileChangeSet;
import drive.FileContents;

import driveimpl.ContentsHandle;
import driveimpl.FieldDefinitions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import util.Checks;

/**
 * Copies a local backup file into new Drive contents and creates the file on Drive.
 */
public final class DriveBackupCallback implements ResponseCallback {
    public final BackupEditActivity activity;
    public final File backupFile;
    public final String folderName;
    public final String title;

    public DriveBackupCallback(final BackupEditActivity activity, final File backupFile, String title) {
        this.activity = activity;
        this.backupFile = backupFile;
        this.folderName = "exampleapp/backup";
        this.title = title;
    }

    @Override
    public void onResult(ResponseResult rawResult) {
        ContentsResult contentsResult = (ContentsResult) rawResult;
        // On failure the user sees an error and no Drive file is created.
        if (!contentsResult.getStatus().isSuccess()) {
            this.activity.showError("Error while trying to create new file contents");
            return;
        }
        Log.i("FF SL BckpEdtActivity", "Connection successful, creating new contents...");
        ContentsHandle result = (ContentsHandle) contentsResult.getContents();
        // The output stream may only be opened once, on open write-only contents
        if (result.closed) {
            throw new IllegalStateException("Contents have been closed, cannot access the output stream.");
        }
        FileContents contents = result.contents;
        // Contents opened in any other mode are rejected before a stream is opened.
        if (contents.mode != 536870912) {
            throw new IllegalStateException("getOutputStream() can only be used with contents opened with MODE_WRITE_ONLY.");
        }
        if (result.outputStreamRequested) {
            throw new IllegalStateException("getOutputStream() can only be called once per Contents instance.");
        }
        // Set before the stream is opened, so a second call on the same contents throws.
        result.outputStreamRequested = true;
        OutputStream outputStream = new FileOutputStream(contents.parcelFileDescriptor.getFileDescriptor());
        try {
            FileInputStream fileInputStream = new FileInputStream(this.backupFile.getPath());
            // The whole backup is buffered in memory before one write, so memory use grows with
            // file size.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int readBytes = fileInputStream.read(buf);
                if (-1 == readBytes) {
                    break;
                }
                byteArrayOutputStream.write(buf, 0, readBytes);
            }
            outputStream.write(byteArrayOutputStream.toByteArray());
            outputStream.close();
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            Log.w("FF SL BckpEdtActivity", "FileNotFoundException: " + e.getMessage());
        } catch (IOException e2) {
            Log.w("FF SL BckpEdtActivity", "Unable to write file contents." + e2.getMessage());
        }
        MetadataBundle metadataBundle = MetadataBundle.S();
        Checks.checkNotNull(this.folderName);
        metadataBundle.R(FieldDefinitions.MIME_TYPE, this.folderName);
        // A null title throws here, after the contents have already been written.
        Checks.checkNotNullWithMessage(this.title, "Title cannot be null.");
        metadataBundle.R(FieldDefinitions.TITLE, this.title);
        FileChangeSet changeSet = new FileChangeSet(metadataBundle);
        Log.i("FF SL BckpEdtActivity", "Creating new backup on Drive (" + this.title + ")");
        // Creates the file in the Drive root folder; the outcome goes to the activity's
        // createFileCallback.
        DriveServices.driveApi.getRootFolder(this.activity.apiClient).createFile(this.activity.apiClient, changeSet, contentsResult.getContents()).setResultCallback(this.activity.createFileCallback);
    }
}
