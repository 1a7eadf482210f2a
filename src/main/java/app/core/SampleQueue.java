/*
 * Keeps per-sample metadata (time, byte offset, size, flags, crypto data, format and source id) in
 * seven parallel arrays used as a growable ring buffer. commitSample writes at relativeWriteIndex
 * and advances it, wrapping to 0, while relativeReadIndex marks the oldest entry. When the buffer
 * fills, all arrays grow by 1000 slots and are unwrapped so the oldest entry sits at index 0.
 * Samples are dropped until a keyframe arrives, and a format must be set before one is committed.
 */
package app.core;

public final class SampleQueue {
    public int queueSize;
    public int absoluteReadIndex;
    public int relativeReadIndex;
    public int relativeWriteIndex;
    public SampleFormat upstreamFormat;
    /**
     * Must always equal the length of each of the seven arrays. The grow step keeps them in step.
     */
    public int capacity = 1000;
    public int[] sourceIds = new int[1000];
    public long[] offsets = new long[1000];
    public long[] timesUs = new long[1000];
    public int[] flags = new int[1000];
    public int[] sizes = new int[1000];
    public CryptoData[] cryptoDatas = new CryptoData[1000];
    public SampleFormat[] formats = new SampleFormat[1000];
    /**
     * Starting at Long.MIN_VALUE lets the first Math.max take the sample's own time.
     */
    public long largestDiscardedTimestampUs = Long.MIN_VALUE;
    public long largestQueuedTimestampUs = Long.MIN_VALUE;
    public boolean upstreamFormatRequired = true;
    public boolean upstreamKeyframeRequired = true;

    public final synchronized void commitSample(long timeUs, int sampleFlags, long offset, int size, CryptoData cryptoData) {
        // Until a keyframe (flag bit 1) arrives, samples are silently dropped. For example, flags
        // 0 returns early, while flags 1 clears the requirement and is stored.
        if (upstreamKeyframeRequired) {
            if ((sampleFlags & 1) == 0) {
                return;
            }
            upstreamKeyframeRequired = false;
        }
        // The format must already be supplied, because every slot records the current
        // upstreamFormat.
        checks.StateChecks.checkState(!upstreamFormatRequired);
        largestQueuedTimestampUs = Math.max(largestQueuedTimestampUs, timeUs);
        int writeIndex = this.relativeWriteIndex;
        this.timesUs[writeIndex] = timeUs;
        this.offsets[writeIndex] = offset;
        this.sizes[writeIndex] = size;
        this.flags[writeIndex] = sampleFlags;
        this.cryptoDatas[writeIndex] = cryptoData;
        this.formats[writeIndex] = upstreamFormat;
        // Every committed sample gets source id 0.
        this.sourceIds[writeIndex] = 0;
        int newQueueSize = ++this.queueSize;
        int oldCapacity = this.capacity;
        // The buffer is full when the size reaches capacity. Growing here stops the write index
        // from overrunning the read index.
        if (newQueueSize == oldCapacity) {
            // The ring buffer is full: grow it and unwrap it so the read index starts at 0.
            int newCapacity = oldCapacity + 1000;
            int[] newSourceIds = new int[newCapacity];
            long[] newOffsets = new long[newCapacity];
            long[] newTimesUs = new long[newCapacity];
            int[] newFlags = new int[newCapacity];
            int[] newSizes = new int[newCapacity];
            CryptoData[] newCryptoDatas = new CryptoData[newCapacity];
            SampleFormat[] newFormats = new SampleFormat[newCapacity];
            // With capacity 1000 and read index 300, slots 300..999 move to 0..699 and slots
            // 0..299 move to 700..999.
            int beforeWrap = oldCapacity - this.relativeReadIndex;
            System.arraycopy(this.offsets, this.relativeReadIndex, newOffsets, 0, beforeWrap);
            System.arraycopy(this.timesUs, this.relativeReadIndex, newTimesUs, 0, beforeWrap);
            System.arraycopy(this.flags, this.relativeReadIndex, newFlags, 0, beforeWrap);
            System.arraycopy(this.sizes, this.relativeReadIndex, newSizes, 0, beforeWrap);
            System.arraycopy(this.cryptoDatas, this.relativeReadIndex, newCryptoDatas, 0, beforeWrap);
            System.arraycopy(this.formats, this.relativeReadIndex, newFormats, 0, beforeWrap);
            System.arraycopy(this.sourceIds, this.relativeReadIndex, newSourceIds, 0, beforeWrap);
            int afterWrap = this.relativeReadIndex;
            System.arraycopy(this.offsets, 0, newOffsets, beforeWrap, afterWrap);
            System.arraycopy(this.timesUs, 0, newTimesUs, beforeWrap, afterWrap);
            System.arraycopy(this.flags, 0, newFlags, beforeWrap, afterWrap);
            System.arraycopy(this.sizes, 0, newSizes, beforeWrap, afterWrap);
            System.arraycopy(this.cryptoDatas, 0, newCryptoDatas, beforeWrap, afterWrap);
            System.arraycopy(this.formats, 0, newFormats, beforeWrap, afterWrap);
            System.arraycopy(this.sourceIds, 0, newSourceIds, beforeWrap, afterWrap);
            this.offsets = newOffsets;
            this.timesUs = newTimesUs;
            this.flags = newFlags;
            this.sizes = newSizes;
            this.cryptoDatas = newCryptoDatas;
            this.formats = newFormats;
            this.sourceIds = newSourceIds;
            this.relativeReadIndex = 0;
            // Both take the old capacity (1000 in that example) because capacity is updated only
            // on the next line. The next write then lands in slot 1000 of 2000.
            this.queueSize = this.relativeWriteIndex = this.capacity;
            this.capacity = newCapacity;
        } else {
            writeIndex++;
            this.relativeWriteIndex = writeIndex;
            // Wraps the write index to 0 once it passes the last slot.
            if (writeIndex == oldCapacity) {
                this.relativeWriteIndex = 0;
            }
        }
    }

    public final synchronized boolean hasSamples() {
        return queueSize != 0;
    }
}
