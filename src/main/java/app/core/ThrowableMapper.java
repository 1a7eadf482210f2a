/*
 * Maps a Throwable input to FutureUtil.completed(null), a result with a null value; the cast
 * rejects other inputs.
 */
package app.core;

public final class ThrowableMapper implements Mapper {

  public static final ThrowableMapper INSTANCE = new ThrowableMapper();

  @Override
  public final FutureResult map(Object o) {
    Throwable error = (Throwable) o;
    return FutureUtil.completed(null);
  }
}
