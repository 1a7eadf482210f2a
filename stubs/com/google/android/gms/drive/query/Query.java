// Stand-in for the Google Drive Android API (the Drive service is shut down and not part of this
// build): keeps "Drive" files in a local folder, see LocalDrive.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = filters;
        this.sortOrder = sortOrder;
    }

    /** Stand-in only: the matching files of all, in the sort order. */
    public List<Metadata> select(List<Metadata> all) {
        List<Metadata> selected = new ArrayList<>();
        for (Metadata metadata : all) {
            boolean matches = true;
            for (Filter filter : filters) {
                matches = matches && filter.matches(metadata);
            }
            if (matches) {
                selected.add(metadata);
            }
        }
        if (sortOrder != null) {
            Collections.sort(selected, sortOrder);
        }
        return selected;
    }

    public static final class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
