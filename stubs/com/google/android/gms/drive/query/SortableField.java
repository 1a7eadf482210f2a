// Stand-in for the Google Drive Android API (the Drive service is shut down and not part of this
// build): keeps "Drive" files in a local folder, see LocalDrive.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public abstract class SortableField implements Comparator<Metadata> {
    public static final SortableField TITLE = new SortableField() {
        @Override
        public int compare(Metadata a, Metadata b) {
            return String.valueOf(a.getTitle()).compareTo(String.valueOf(b.getTitle()));
        }
    };
}
