package app.ads;

/**
 * Bare counter with no synchronization; concurrent updates need outside locking.
 */
public final class AdCounter {
    public int count;
}
