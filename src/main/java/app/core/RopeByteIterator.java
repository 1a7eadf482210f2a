/*
 * Walks a rope's chunks in order, handing out bytes from one per-chunk cursor at a time and moving
 * to the next chunk once the current one is used up.
 */
package app.core;

import java.util.NoSuchElementException;

/** An iterator over the bytes contained in a rope bytestream. */
public final class RopeByteIterator extends ByteCursor {

  public final ChunkIterator chunks;
  public ByteCursor current;

  public RopeByteIterator(RopeSource rb) {
    super(1);
    this.chunks = new ChunkIterator(rb);
    // The first chunk is opened eagerly, so hasNext is just a null check and an empty rope leaves
    // current null.
    this.current = nextPiece();
  }

  @Override
  public final byte nextByte() {
    ByteCursor i = current;
    if (i == null) {
      throw new NoSuchElementException();
    }
    byte b = i.nextByte();
    // Advances right after a chunk's last byte, so hasNext needs no look-ahead.
    if (!current.hasNext()) {
      current = nextPiece();
    }
    return b;
  }

  public final PieceByteIterator nextPiece() {
    return chunks.hasNext() ? new PieceByteIterator(chunks.next()) : null;
  }

  @Override
  public final boolean hasNext() {
    return (current != null);
  }
}
