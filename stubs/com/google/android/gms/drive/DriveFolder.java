// Stand-in for the Google Drive Android API (the Drive service is shut down and not part of this
// build): keeps "Drive" files in a local folder, see LocalDrive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveFolder extends DriveResource {
    PendingResult<DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet, DriveContents driveContents);

    interface DriveFileResult extends Result {
    }
}
