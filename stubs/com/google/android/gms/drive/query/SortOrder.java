// Stand-in for the Google Drive Android API (the Drive service is shut down and not part of this
// build): keeps "Drive" files in a local folder, see LocalDrive.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class SortOrder implements Comparator<Metadata> {
    private final List<Comparator<Metadata>> fields;

    SortOrder(List<Comparator<Metadata>> fields) {
        this.fields = fields;
    }

    @Override
    public int compare(Metadata a, Metadata b) {
        for (Comparator<Metadata> field : fields) {
            int result = field.compare(a, b);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public static final class Builder {
        private final List<Comparator<Metadata>> fields = new ArrayList<>();

        public Builder addSortAscending(SortableField field) {
            fields.add(field);
            return this;
        }

        public SortOrder build() {
            return new SortOrder(fields);
        }
    }
}
