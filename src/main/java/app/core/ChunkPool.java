/*
 * Pools freed MemoryChunk objects and tracks how many are handed out (allocatedCount) and how many
 * are free (availableCount).
 */
package app.core;

import java.util.Arrays;

public final class ChunkPool {

    public int targetBufferSize;
    public int allocatedCount;
    public int availableCount = 0;
    public MemoryChunk[] availableChunks = new MemoryChunk[100];
    public final MemoryChunk[] singleReleaseHolder = new MemoryChunk[1];

    public synchronized void trim() {
        // Keep only as many free 64 KiB chunks as the target buffer size still needs.
        int targetSize = Math.max(0, (targetBufferSize + 65536 - 1) / 65536 - allocatedCount);

        if (targetSize >= availableCount) {
            return;
        }

        Arrays.fill(availableChunks, targetSize, availableCount, null);
        availableCount = targetSize;
    }

    public synchronized void release(MemoryChunk[] allocations) {
        // The array grows to at least double its length, or to the exact count needed if larger,
        // before the copy loop writes past its end.
        if (availableCount + allocations.length >= availableChunks.length) {
            availableChunks = Arrays.copyOf(availableChunks, Math.max(availableChunks.length * 2, availableCount + allocations.length));
        }
        for (MemoryChunk allocation : allocations) {
            availableChunks[availableCount++] = allocation;
        }
        allocatedCount -= allocations.length;
        // Wakes any threads waiting on this pool's monitor once freed chunks are available.
        notifyAll();
    }
}
