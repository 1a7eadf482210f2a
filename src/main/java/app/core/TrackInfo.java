/*
 * Holds a track's width, height, timing, format, flags, tiles, count and offset and size arrays in
 * final fields.
 */
package app.core;

public final class TrackInfo {
   public final int width;
   public final int height;
   public final long duration;
   public final long startTime;
   public final long endTime;
   public final TrackFormat format;
   public final int flags;
   public final TrackEntry[] tiles;
   public final int count;
   public final long[] offsets;
   public final long[] sizes;

   /**
    * The arrays are stored as passed, not copied, so later changes by the caller show through
    * here; count is kept as given and is not checked against the length of tiles.
    */
   public TrackInfo(int width, int height, long duration, long startTime, long endTime, TrackFormat format, int flags, TrackEntry[] tiles, int count, long[] offsets, long[] sizes) {
      super();
      this.width = width;
      this.height = height;
      this.duration = duration;
      this.startTime = startTime;
      this.endTime = endTime;
      this.format = format;
      this.flags = flags;
      this.tiles = tiles;
      this.count = count;
      this.offsets = offsets;
      this.sizes = sizes;
   }
}
