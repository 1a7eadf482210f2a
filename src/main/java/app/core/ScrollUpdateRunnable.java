/*
 * Passes a stored scroll position to the scroll listener of the host's target when run, skipping
 * the call if no listener is set; the target must be a ScrollTarget and a ScrollableHost or a cast
 * throws.
 */
package app.core;

public final class ScrollUpdateRunnable implements Runnable {

  public final HostHolder host;
  public final int scrollX;
  public final int scrollY;

  public ScrollUpdateRunnable(HostHolder host, int scrollX, int scrollY, int oldValue, float ratio) {
    this.host = host;
    this.scrollX = scrollX;
    this.scrollY = scrollY;
  }

  @Override
  public final void run() {
    ScrollTarget target = (ScrollTarget) this.host.target;
    int scrollX = this.scrollX;
    int scrollY = this.scrollY;
    ScrollListener listener = ((ScrollableHost) target).listener;
    if (listener != null) {
      listener.onScrollChanged(scrollX, scrollY);
    }
  }
}
