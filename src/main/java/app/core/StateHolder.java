package app.core;

import java.util.concurrent.atomic.AtomicReference;

public final class StateHolder extends StateBase {

  public final AtomicReference state;

  public StateHolder() {
    this.state = new AtomicReference<>(new StateInit());
  }

  /**
   * Returns true when both low bits of {@code stateId} are set, or when only the second bit is set
   * and {@code recordFlag} is true.
   */
  public static boolean hasValidFlags(int stateId, boolean recordFlag) {
    // Only the two low bits count. For example, 7 gives 3 and returns true, while 6 gives 2 and
    // returns true only with recordFlag.
    int flags = stateId & 3;
    if (flags == 3) {
      return true;
    } else if (flags == 2 && recordFlag) {
      return true;
    }
    return false;
  }
}
