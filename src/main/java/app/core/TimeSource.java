/*
 * Declares a time source: now gives the current value, convert maps a long, and isReady reports
 * whether the source is ready.
 */
package app.core;

public interface TimeSource {
   long convert(long value);

   boolean isReady();

   long now();
}
