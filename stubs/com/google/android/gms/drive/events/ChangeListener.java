// Stand-in for the Google Drive Android API (the Drive service is shut down and not part of this
// build): keeps "Drive" files in a local folder, see LocalDrive.
package com.google.android.gms.drive.events;

public interface ChangeListener {
    void onChange(ChangeEvent event);
}
