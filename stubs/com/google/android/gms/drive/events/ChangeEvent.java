// Stand-in for the Google Drive Android API (the Drive service is shut down and not part of this
// build): keeps "Drive" files in a local folder, see LocalDrive.
// An event says only that something in the folder has changed.
package com.google.android.gms.drive.events;

public final class ChangeEvent {
}
