/*
 * Returns an AdIdSnapshot of the ad id and limited flag held in GlobalServices.adIdState. Each of
 * the two fields is read in its own synchronized block on the state's lock.
 */
package app.core;

import global.GlobalServices;
import platform.AdIdState;

import java.util.concurrent.Callable;

public final class DeviceInfoCallable implements Callable {
   public static final DeviceInfoCallable INSTANCE = new DeviceInfoCallable();

   @Override
   public final Object call() {
      GlobalServices registry = GlobalServices.INSTANCE;
      AdIdState info = registry.adIdState;
      String id;
      synchronized(info.lock) {
         id = info.adId;
      }
      AdIdState info2 = registry.adIdState;
      boolean limited;
      synchronized(info2.lock) {
         limited = info2.limited;
      }
      return new AdIdSnapshot(id, limited);
   }
}
