// Stand-in for the Google Drive Android API (the Drive service is shut down and not part of this
// build): keeps "Drive" files in a local folder, see LocalDrive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public interface DriveApi {
    DriveFolder getRootFolder(GoogleApiClient apiClient);

    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient);

    PendingResult<MetadataBufferResult> query(GoogleApiClient apiClient, Query query);

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }
}
