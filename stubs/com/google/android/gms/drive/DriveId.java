// Stand-in for the Google Drive Android API (the Drive service is shut down and not part of this
// build): keeps "Drive" files in a local folder, see LocalDrive.
// A DriveId is the id of the local file (a UUID).
package com.google.android.gms.drive;

import java.util.UUID;

public final class DriveId {
    final String id;

    DriveId(String id) {
        this.id = id;
    }

    public static DriveId decodeFromString(String s) {
        // only ids this stand-in gave out name a file in its folder
        return new DriveId(UUID.fromString(s).toString());
    }

    public String encodeToString() {
        return id;
    }

    public DriveFile asDriveFile() {
        return new LocalDrive.LocalResource(id);
    }

    public DriveResource asDriveResource() {
        return new LocalDrive.LocalResource(id);
    }
}
