/*
 * Declares a stream contract on Source: duration, buffered position, track groups, buffer discard,
 * seeking, track selection and continued loading, re-declaring isReady and getNextLoadPositionUs.
 */
package app.core;

public interface SeekableStream extends Source
{
    long getDurationUs();

    long getBufferedPositionUs();

    TrackGroups getTrackGroups();

    @Override
    boolean isReady(long positionUs);

    void discardBuffer(long positionUs);

    void reevaluateBuffer();

    long seekToUs(long positionUs);

    long selectTracks(TrackGroupSelection[] selections, boolean[] mayRetain, SampleStream[] streams, boolean[] streamResetFlags, long positionUs);

    void continueLoading(Chunk chunk, long positionUs);

    @Override
    long getNextLoadPositionUs();

}
