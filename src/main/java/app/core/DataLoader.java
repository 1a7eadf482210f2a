/*
 * Drives one media load on the calling thread. Each pass opens the data source at the saved
 * position, lets the selected parser read until it returns nonzero or cancelled is set, and closes
 * the source in a finally block. After each check interval of bytes, reading closes the shared
 * load condition, posts the owner's continue task and then waits until the condition is opened
 * again. Any throwable leaves load unchanged through sneakyThrow.
 */
package app.core;

import android.net.Uri;

import java.io.EOFException;
import java.io.IOException;
import java.util.Objects;

/**
 * Loads a media stream and hands it to a parser.
 */
public final class DataLoader {

  public final LoadPosition loadPosition;
  public final Uri uri;
  public final StreamDataSource dataSource;
  public final ExtractorSelector sink;
  public final LoadCondition loadCondition;
  public final MediaLoader owner;

  public volatile boolean cancelled;
  /**
   * Starts true so the first parser gets a seek to the start position; within this class it is
   * only cleared, so later passes skip the seek.
   */
  public boolean released;
  public long bytesLoaded;
  /**
   * Holds -1 while the length is unknown, otherwise the absolute end offset; for example, opening
   * at position 1000 with 500 bytes left gives 1500.
   */
  public long contentLength;

  public DataLoader(MediaLoader owner, Uri uri, StreamDataSource dataSource, ExtractorSelector sink,
                    LoadCondition loadCondition) {
    this.owner = owner;
    this.uri = Objects.requireNonNull(uri);
    this.dataSource = Objects.requireNonNull(dataSource);
    this.sink = Objects.requireNonNull(sink);
    this.loadCondition = loadCondition;
    this.loadPosition = new LoadPosition();
    this.released = true;
    contentLength = -1L;
  }

  /**
   * Loads the media stream until it ends, fails or loading is cancelled.
   */
  public final void load()
      throws InputParseException, EOFException, InterruptedException {
    try {
      // A result of 1 means the parser set a new position to reopen the input from.
      int result = 0;
      while (result == 0 && !cancelled) {
        StreamInput input = null;
        try {
          // Create and open the input.
          long position = loadPosition.position;
          long length = dataSource.open(new StreamRequest(uri, position, position, -1L));
          contentLength = length;
          if (length != -1L) {
            length += position;
            contentLength = length;
          }
          input = new StreamInput(dataSource, position, length);

          // Create and initialize the parser.
          dataSource.getUri();
          StreamParser parser = sink.selectParser(input);
          if (released) {
            parser.seek(position, bytesLoaded);
            released = false;
          }

          // Load and decode the stream.
          while (result == 0 && !cancelled) {
            synchronized (loadCondition) {
              // Loops because wait can return before the condition opens; an interrupt ends load
              // with InterruptedException.
              while (!loadCondition.open) {
                loadCondition.wait();
              }
            }
            result = parser.read(input, loadPosition);
            long inputPosition = input.position;
            // Example: with checkIntervalBytes 1024 and position 0, a read that leaves the input
            // at 2000 closes the condition, posts the task and moves position to 2000, so the next
            // pause comes past 3024; loadPosition is not touched here.
            if (inputPosition > owner.checkIntervalBytes + position) {
              synchronized (loadCondition) {
                loadCondition.open = false;
              }
              owner.handler.post(owner.continueLoadingTask);
              position = inputPosition;
            }
          }
        } finally {
          // A result of 1 is reset to 0 so the outer loop reopens at the position the parser
          // stored; otherwise the position the input reached is saved, so the next open resumes
          // there.
          if (result == 1) {
            result = 0;
          } else if (input != null) {
            loadPosition.position = input.position;
          }
          int apiLevel = IoUtil.API_LEVEL;
          if (dataSource != null) {
            try {
              // A failing close is ignored, so an exception raised while reading still propagates
              // instead of being replaced.
              dataSource.close();
            } catch (IOException e) {
            }
          }
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * The unchecked cast is erased, so the original throwable is rethrown as is, letting checked
   * exceptions pass even when load does not declare them.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
