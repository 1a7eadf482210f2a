/*
 * Selects tracks from one track group. The constructor looks up each given index's format, sorts
 * the formats with TrackFormatComparator, then finds each sorted format's index again by identity,
 * so trackIndices follows the sorted order rather than the order given. Equality uses the group's
 * identity and the index array, and the hash code is cached in hash.
 */
package app.core;

import java.util.Arrays;
import java.util.Objects;

public class TrackGroupSelection {

    public final TrackSet trackGroup;
    public int hash;
    public final int[] trackIndices;
    public final TrackFormat[] tracks;

    /**
     * At least one track index must be given, and each must be a valid index into
     * group.formats. Otherwise an array access throws.
     */
    public TrackGroupSelection(TrackSet group, int... tracks) {
        this.trackGroup = Objects.requireNonNull(group);
        this.tracks = new TrackFormat[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            int track = tracks[i];
            this.tracks[i] = group.formats[track];
        }
        // Example: indices 3 and 1, with the comparator placing formats[1] first, give tracks
        // formats[1], formats[3] and trackIndices 1, 3.
        Arrays.sort(this.tracks, new TrackFormatComparator());
        this.trackIndices = new int[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            TrackFormat format = this.tracks[i];
            int track = 0;
            // Matches by reference and stops at the first hit, so a format object that appears
            // twice in group.formats always maps to its first index; -1 marks a format that was
            // not found.
            while (true) {
                if (track >= group.formats.length) {
                    track = -1;
                    break;
                }
                if (format == group.formats[track]) {
                    break;
                }
                track++;
            }
            this.trackIndices[i] = track;
        }
    }

    public final void validate() {
        int queueLength = trackIndices.length;
    }

    public final TrackFormat getTrack(int index) {
        return tracks[index];
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TrackGroupSelection other = (TrackGroupSelection) o;
        // The group is compared by reference, matching the identityHashCode used in hashCode.
        return trackGroup == other.trackGroup && Arrays.equals(trackIndices, other.trackIndices);
    }

    @Override
    public final int hashCode() {
        int hash0 = hash;
        // Zero means not yet computed; a hash that really is 0 is recomputed on each call, with
        // the same result.
        if (hash0 == 0) {
            return hash = 31 * System.identityHashCode(trackGroup) + Arrays.hashCode(trackIndices);
        }
        return hash0;
    }
}
