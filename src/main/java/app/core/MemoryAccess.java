/*
 * Resolves libcore.io.Memory during static initialization, so the class is loaded when
 * MemoryAccess initializes; memoryClass returns it.
 */
package app.core;

import libcore.io.Memory;

public final class MemoryAccess {
   public static final int DEFAULT;
   static {
      DEFAULT = 0;
      Class loaded = Memory.class;
   }

   public static Class memoryClass() {
      return Memory.class;
   }
}
